/*
 * Shows a loyalty program tier card: the member's tier name and badge in the middle, with optional
 * label/value panels on the left and right. bind applies the card style, then either binds the
 * LoyaltyHubProgram already attached to the card or, when none is attached, asks the optional
 * loader to load data for this adapter position. bindLoyaltyCardData matches the member's first
 * tier membership against the program's tiers, and that tier's metadata entries decide which side
 * panels appear and what they say. Labels and the tier name take the primary text color; values
 * take the tertiary color.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

class CardLoyaltyH25ViewHolder(
        itemView: View,
        private val loader: RecyclerViewDataLoader?
) : BaseViewHolder(itemView) {

    private val leftLabel: TextView = itemView.findViewById(R.id.card_h25_left_label)
    private val leftValue: TextView = itemView.findViewById(R.id.card_h25_left_value)
    private val tierBadge: ImageView = itemView.findViewById(R.id.card_h25_tier_logo)
    private val tierName: TextView = itemView.findViewById(R.id.card_h25_tier_name)
    private val rightValue: TextView = itemView.findViewById(R.id.card_h25_right_value)
    private val rightLabel: TextView = itemView.findViewById(R.id.card_h25_right_label)
    private val leftInfoLayout: LinearLayout = itemView.findViewById(R.id.card_h25_linearLayout1)
    private val rightInfoLayout: LinearLayout = itemView.findViewById(R.id.card_h25_linearLayout3)
    private val tierLayout: LinearLayout = itemView.findViewById(R.id.card_h25_linearLayout2)

    override fun bind(card: ShadowCard) {
        updateStyling(card.getStyle())
        // With no program item on the card nothing is bound yet; the loader, if present, is asked
        // to load data for the current adapterPosition, and a null loader leaves the card unbound.
        if (Card.getLoyaltyHubProgramItem(card) == null) loader?.loadDataFor(card, adapterPosition) else
            Card.getLoyaltyHubProgramItem(card)?.let { bindLoyaltyCardData(it, card) }
    }

    /**
     * A null loyaltyData returns without touching any view, so a recycled holder keeps whatever an
     * earlier bind showed.
     */
    fun bindLoyaltyCardData(loyaltyData: LoyaltyHubProgram?, card: ShadowCard) {
        loyaltyData?.let {
            // The analytics type minor is built from the card's content type, analytics id and
            // carousel position, with an empty final argument, and handed to
            // overrideAnalyticsTypeMinor before any view changes.
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""
            ).also { analyticsTypeMinor -> overrideAnalyticsTypeMinor(analyticsTypeMinor) }
            // Only the first membership is used; an empty membership list hides the tier row and
            // both side panels.
            if (it.tierMemberships.isNotEmpty()) {
                tierLayout.show()
                tierName.show()
                // Tier ids are compared ignoring case, so a membership "gold" matches a tier id
                // "GOLD". If several tiers match, each is bound in turn and the last one's values
                // stay on screen; if none match, the tier row is shown with whatever text it
                // already held.
                loyaltyData.tiers.filter { tier -> tier.id.equals(loyaltyData.tierMemberships[0], ignoreCase = true) }
                        .forEach { tierData ->
                    tierName.text = tierData.displayLabel
                    // A blank URL hides the badge; otherwise Picasso loads the image into the
                    // ImageView asynchronously.
                    if (tierData.badgeImageURL.isNotBlank()) {
                        tierBadge.show()
                        Picasso.get().load(tierData.badgeImageURL).into(tierBadge)
                    } else {
                        tierBadge.hide()
                    }
                    // A null metaData leaves both side panels as they were. Entries apply in list
                    // order, so a later entry for the same side overwrites an earlier one. The
                    // order is lowercased first, so "Left" and "LEFT" both select the left panel.
                    tierData.metaData?.forEach { displayOption ->
                        when(displayOption.order?.lowercase()){
                            "left" ->{
                                leftInfoLayout.show()
                                // An empty or null label hides only the label view; the panel
                                // stays visible even when both its label and value are empty.
                                if (displayOption.label.isNullOrEmpty()) leftLabel.hide() else {
                                    leftLabel.show()
                                    leftLabel.text = displayOption.label
                                }
                                if (displayOption.value.isNullOrEmpty()) leftValue.hide() else {
                                    leftValue.show()
                                    leftValue.text = displayOption.value
                                }
                            }
                            "right" -> {
                                rightInfoLayout.show()
                                if (displayOption.label.isNullOrEmpty()) rightLabel.hide() else {
                                    rightLabel.show()
                                    rightLabel.text = displayOption.label
                                }
                                if (displayOption.value.isNullOrEmpty()) rightValue.hide() else {
                                    rightValue.show()
                                    rightValue.text = displayOption.value
                                }
                            }
                            // entries without an order leave the layouts untouched
                            null -> {}
                            else -> {
                                // Any unrecognised order hides both panels, including one that an
                                // earlier entry in this loop just showed.
                                leftInfoLayout.hide()
                                rightInfoLayout.hide()
                            }
                        }
                    }
                }
            } else {
                tierLayout.hide()
                leftInfoLayout.hide()
                rightInfoLayout.hide()
            }
        }
    }

	/**
	 * Labels and the tier name share the primary color, while values take the tertiary color
	 * below.
	 */
	override fun updateCardPrimaryTextColor(color: Int) {
		leftLabel.setTextColor(color)
		tierName.setTextColor(color)
		rightLabel.setTextColor(color)
	}

	override fun updateCardTertiaryTextColor(color: Int) {
		leftValue.setTextColor(color)
		rightValue.setTextColor(color)
	}

}
