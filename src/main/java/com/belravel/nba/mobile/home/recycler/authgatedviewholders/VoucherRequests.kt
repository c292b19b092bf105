package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import com.belravel.common.android.util.RxBus
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.voucher.VoucherRedeemResponse
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent

/**
 * Redeems the voucher code of the H22 card and shows the service's answer. A taken code clears
 * the card's input and reloads the cards, whose balances then include the voucher's points; a
 * refused one stays in the input.
 */
suspend fun redeemVoucherRequest(code: String, holder: CardLoyaltyVoucherH22ViewHolder) {
    when (val result = LoyaltyRequestUtil.redeemVoucher(code)) {
        is VoucherRedeemResponse -> {
            holder.voucherInput.text.clear()
            holder.voucherCache.remove(holder.adapterPosition)
            holder.showPopup(result.title, result.message)
            RxBus.getInstance().post(ForceRefreshCardsListEvent())
        }
        else -> {
            val error = result as LoyaltyAPIError
            holder.showPopup(error.mTitle, error.mMessage)
        }
    }
}
