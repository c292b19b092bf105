/*
 * Shows one voucher history row in the home card list, using a VoucherHistory item and the same
 * steps as the reward transaction holder. bind asks Card for the item. Only when one exists does
 * it record the analytics minor type and write the points earned, title and formatted date, while
 * the style is applied either way. The style callbacks color the three value views with the
 * primary color and the separator with the tertiary color.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.TextView

import com.belravel.loyalty.model.voucher.VoucherHistory
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyVoucherActivityH26PViewHolder(
    itemView: View,
    private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {

    private val dateValue: TextView = itemView.findViewById(R.id.card_loyalty_voucher_activity_date)
    private val titleValue: TextView = itemView.findViewById(R.id.card_loyalty_voucher_activity_title)
    private val viewSeparator: TextView = itemView.findViewById(R.id.card_loyalty_voucher_activity_separator)
    private val pointsValue: TextView = itemView.findViewById(R.id.card_loyalty_voucher_activity_points)

    override fun bind(card: ShadowCard) {
        Card.getLoyaltyVoucherActivityItem(card)?.let {
           bindLoyaltyVoucherActivityData(it, card)
        }
        updateStyling(card.style)
    }

    fun bindLoyaltyVoucherActivityData(data: VoucherHistory?, card: ShadowCard) {
        data?.let {
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, "").also { value ->
                overrideAnalyticsTypeMinor(value)
            }

          // The amount view always shows points earned here, since there is no payment method
          // switch to a price as there is for reward transactions.
          pointsValue.text = it.pointsEarned.toString()
          titleValue.text = it.title
          dateValue.text = it.getHistoryFormattedDate()
        }
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        pointsValue.setTextColor(color)
        titleValue.setTextColor(color)
        dateValue.setTextColor(color)
    }

    override fun updateCardTertiaryTextColor(color: Int) {
        viewSeparator.setTextColor(color)
    }
}
