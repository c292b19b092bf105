/*
 * Binds a loyalty activity history row with its points earned, title and formatted date. bind
 * pulls the card's history item, fills the text views and applies styling, and styling calls back
 * into the text color overrides below.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.TextView
import com.belravel.loyalty.model.history.AchievementHistory
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyActivityH26ViewHolder(
    itemView: View,
    private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {
    private val dateValue: TextView = itemView.findViewById(R.id.card_loyalty_activity_date)
    private val titleValue: TextView = itemView.findViewById(R.id.card_loyalty_activity_title)
    private val viewSeparator: TextView = itemView.findViewById(R.id.card_separator)
    private val pointsValue: TextView = itemView.findViewById(R.id.card_loyalty_activity_points)

    public override fun bind(card: ShadowCard) {
        val item = Card.getLoyaltyActivityItem(card)
        if (item != null) {
            bindLoyaltyActivityData(item, card)
        }
        updateStyling(card.style)
    }

    fun bindLoyaltyActivityData(
        history: AchievementHistory?,
        card: ShadowCard
    ) {

        // A null history entry leaves the text views and the analytics type unchanged.
        history?.apply {
            with(cardView){
                // The analytics minor type is rebuilt from the card's content type, id and
                // carousel position, with an empty final part.
                overrideAnalyticsTypeMinor(
                    redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                        card.contentType,
                        card.analyticsId,
                        card.carouselPosition,
                        ""
                    )
                )
            }

            // Points are shown as a plain number, for example 25 becomes "25", with no label.
            pointsValue.text = pointsEarned.toString()
            titleValue.text = title
            dateValue.text = historyFormattedDate
        }

    }

    override fun updateCardPrimaryTextColor(color: Int) {
        pointsValue.setTextColor(color)
        titleValue.setTextColor(color)
        dateValue.setTextColor(color)
    }

    /**
     * The separator is a TextView, so the tertiary color is applied as its text color rather than
     * as a tint.
     */
    override fun updateCardTertiaryTextColor(color: Int) {
        viewSeparator.setTextColor(color)
    }


}
