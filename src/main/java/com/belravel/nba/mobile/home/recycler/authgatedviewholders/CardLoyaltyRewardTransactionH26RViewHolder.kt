/*
 * Shows one loyalty reward transaction row in the home card list. bind gets the transaction from
 * the ShadowCard through Card, then fills the date, title and amount views, records an analytics
 * minor type, and applies the card style. The style callbacks give the primary color to the three
 * value views and the tertiary color to the separator. When the card carries no transaction, the
 * views keep their current text and only the style is reapplied.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.TextView

import com.belravel.loyalty.model.history.LoyaltyTransaction
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyRewardTransactionH26RViewHolder(
    itemView: View,
    private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {

    private val dateValue: TextView = itemView.findViewById(R.id.card_reward_transaction_date)
    private val titleValue: TextView = itemView.findViewById(R.id.card_reward_transaction_title)
    private val viewSeparator: TextView = itemView.findViewById(R.id.card_reward_transaction_separator)
    private val pointsValue: TextView = itemView.findViewById(R.id.card_reward_transaction_points)

    override fun bind(card: ShadowCard) {
        Card.getLoyaltyRewardTransactionItem(card)?.let {
            bindLoyaltyRewardTransactionData(it, card)
        }
        updateStyling(card.style)
    }

    fun bindLoyaltyRewardTransactionData(data: LoyaltyTransaction?, card: ShadowCard) {
        data?.let {
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, "").also { value ->
                overrideAnalyticsTypeMinor(value)
            }

            // The match is exact and case sensitive: a payment method of POINT shows the points
            // count, and any other value, null included, shows the price instead.
            if(it.paymentMethod == "POINT") {
                pointsValue.text = it.points.toString()
            } else {
                pointsValue.text = it.price.toString()
            }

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
