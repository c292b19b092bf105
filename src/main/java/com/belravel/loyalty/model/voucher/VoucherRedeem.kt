package com.belravel.loyalty.model.voucher

class VoucherRedeemRequest(val code: String)

/** A voucher code taken: the points it added, with a title and message to show. */
class VoucherRedeemResponse {
    var title: String? = null
    var message: String? = null
    var pointsEarned: Long = 0
}
