/*
 * Identifies a screen for analytics by its minor name and page type.
 */
package com.belravel.wallet.analytics

interface WalletPage {
    val pageMinor: String
    val pageType: WalletPageType
}
