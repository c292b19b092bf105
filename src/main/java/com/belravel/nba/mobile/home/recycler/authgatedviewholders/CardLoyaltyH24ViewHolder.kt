/*
 * Shows the member's lifetime points on a loyalty home card, with the label text supplied through
 * the card's extra data. bind either asks the optional loader to fetch the program for this card's
 * adapter position, or passes the program the card already carries to bindLoyaltyCardData.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.TextView
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyH24ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {
    private val pointsLabel : TextView = itemView.findViewById(R.id.card_loyalty_lifetime_points_label)
    private val pointsValue : TextView = itemView.findViewById(R.id.card_loyalty_lifetime_points)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        // When the card has no program item, nothing is set, and the fetch is skipped if loader is
        // null.
        if(Card.getLoyaltyHubProgramItem(card)==null) {
            loader?.loadDataFor(card,adapterPosition)
        }else{
            Card.getLoyaltyHubProgramItem(card)?.let { bindLoyaltyCardData(it,card) }
        }
    }

    fun bindLoyaltyCardData(loyaltyData :LoyaltyHubProgram?,card: ShadowCard){
        if (loyaltyData != null) {
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""))
            // The number is written with toString, without locale-aware formatting.
            pointsValue.text = loyaltyData.lifetimePoints.toString()
            // Without a "lifetimePointsLabel" entry, the label view keeps its current text,
            // whether from the layout or from an earlier bind of this recycled holder.
            if(!card.additionalCardData.isNullOrEmpty() && card.additionalCardData.containsKey("lifetimePointsLabel")){
            pointsLabel.text = card.additionalCardData["lifetimePointsLabel"]
            }
        }
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        // The value follows the primary colour and the label the secondary one, so the two can
        // differ.
        pointsValue.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        pointsLabel.setTextColor(color)
    }
}
