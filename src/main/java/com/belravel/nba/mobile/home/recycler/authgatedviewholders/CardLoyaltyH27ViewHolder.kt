/*
 * Shows a loyalty points card with lifetime and redeemable point totals. bind applies the card
 * style, then binds the program item already attached to the card or, when there is none, asks the
 * optional loader to load data for the adapter position. The labels and an optional tap target
 * come from the card's additionalCardData map, while the numbers come from the LoyaltyHubProgram.
 * Values use the primary text color and labels the secondary.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belravel.common.android.util.YCUrl
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobileapp.R

class CardLoyaltyH27ViewHolder(
        itemView: View,
        private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {

    private val redeemableContainer: LinearLayout = itemView.findViewById(R.id.card_h27_redeem_points_container)
    private val redeemablePointsLabel: TextView = itemView.findViewById(R.id.card_h27_redeemable_points_label)
    private val redeemablePointsValue: TextView = itemView.findViewById(R.id.card_h27_redeemable_points)
    private val lifetimeContainer: LinearLayout = itemView.findViewById(R.id.card_h27_lifetime_points_container)
    private val lifetimePointsLabel: TextView = itemView.findViewById(R.id.card_h27_lifetime_points_label)
    private val lifetimePointsValue: TextView = itemView.findViewById(R.id.card_h27_lifetime_points)
    private val pointsContainer: LinearLayout = itemView.findViewById(R.id.card_h27_container)

    override fun bind(card: ShadowCard) {
        updateStyling(card.getStyle())
        // As in the other loyalty cards, a missing program item triggers a load for the current
        // adapterPosition, and a null loader leaves the card unbound.
        if (Card.getLoyaltyHubProgramItem(card) == null) loader?.loadDataFor(card, adapterPosition) else
            Card.getLoyaltyHubProgramItem(card)?.let { bindLoyaltyCardData(it, card) }
    }

    fun bindLoyaltyCardData(loyaltyData: LoyaltyHubProgram?, card: ShadowCard) {
        loyaltyData?.let {
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""
            ).also { analyticsTypeMinor -> overrideAnalyticsTypeMinor(analyticsTypeMinor) }
            // A label is replaced only when its key exists; otherwise the view keeps the layout's
            // text or text from an earlier bind. A key mapped to null sets the text to null, which
            // shows as empty.
            if (!card.additionalCardData.isNullOrEmpty() && card.additionalCardData.containsKey(
                    "lifetimePointsLabel"
                )
            ) {
                lifetimePointsLabel.text = card.additionalCardData["lifetimePointsLabel"]
            }
            if (!card.additionalCardData.isNullOrEmpty() && card.additionalCardData.containsKey(
                    "redeemablePointsLabel"
                )
            ) {
                redeemablePointsLabel.text = card.additionalCardData["redeemablePointsLabel"]
            }
            // The click listener is attached only for a non-empty deeplink. It reads the map again
            // when tapped and resolves the URL only if YCUrlResolver.get() returns an instance.
            if (!card.additionalCardData.isNullOrEmpty() && card.additionalCardData.containsKey("deeplink")) {
                if (!card.additionalCardData["deeplink"].isNullOrEmpty()) {
                    pointsContainer.setOnClickListener { _ ->
                        YCUrlResolver.get()?.resolveUrl(YCUrl(card.additionalCardData["deeplink"]), context)
                    }
                }
            }
            // Both totals are shown as their plain toString output, with no number formatting.
            lifetimePointsValue.text = loyaltyData.lifetimePoints.toString()
            redeemablePointsValue.text = loyaltyData.redeemablePoints.toString()
        }
    }

	override fun updateCardPrimaryTextColor(color: Int) {
		lifetimePointsValue.setTextColor(color)
		redeemablePointsValue.setTextColor(color)
	}

	override fun updateCardSecondaryTextColor(color: Int) {
		redeemablePointsLabel.setTextColor(color)
		lifetimePointsLabel.setTextColor(color)
	}
}
