/*
 * Shows one loyalty point history entry: its points, title and posted date, plus a separator text
 * view. Unlike the other loyalty cards, bind never calls a loader, so a card without a
 * PointHistory item gets styling only. The data is bound before updateStyling runs. Points, title
 * and date use the primary text color; the separator uses the tertiary.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.TextView

import com.belravel.loyalty.model.program.PointHistory
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyPointHistoryH26NViewHolder(
        itemView: View,
        private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {

    private val dateValue: TextView = itemView.findViewById(R.id.card_loyalty_point_history_date)
    private val titleValue: TextView = itemView.findViewById(R.id.card_loyalty_point_history_title)
    private val viewSeparator: TextView = itemView.findViewById(R.id.card_loyalty_point_history_separator)
    private val pointsValue: TextView = itemView.findViewById(R.id.card_loyalty_point_history_points)

    override fun bind(card: ShadowCard) {
        // With no history item, the text views keep whatever an earlier bind put in them.
        Card.getLoyaltyPointHistoryItem(card)?.let { bindLoyaltyPointHistoryData(it, card) }
        updateStyling(card.getStyle())
    }

    /**
     * A null history skips everything, including the analytics override.
     */
    fun bindLoyaltyPointHistoryData(history: PointHistory?, card: ShadowCard) {
        history?.let {
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                    card.contentType,
                    card.analyticsId, card.carouselPosition, ""
            )
                    .also { analyticsTypeMinor -> overrideAnalyticsTypeMinor(analyticsTypeMinor) }
            pointsValue.text = history.points.toString()
            titleValue.text = history.title
            // The date is shown exactly as formattedPostDate supplies it; no formatting happens
            // here.
            dateValue.text = history.formattedPostDate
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
