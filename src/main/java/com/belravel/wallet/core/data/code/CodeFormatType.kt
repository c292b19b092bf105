package com.belravel.wallet.core.data.code

/** The formats a wallet code is drawn in; each name is also a zxing BarcodeFormat. */
enum class CodeFormatType {
    QR_CODE,
    CODE_128
}
