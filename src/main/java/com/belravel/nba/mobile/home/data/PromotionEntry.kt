package com.belravel.nba.mobile.home.data

/** One entry the member made in a promotion (picks), shown by the G57 card. */
class PromotionEntry {
    var name: String? = null
    var imageUrl: String? = null
    /** ISO-8601. */
    var entryDate: String? = null
}
