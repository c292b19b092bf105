/*
 * Fills a loyalty home card with the member's reward image, current tier name and badge, and left
 * and right info blocks taken from the tier's metadata. bind either asks the optional loader to
 * fetch program data for this card and adapter position, or hands the program item the card
 * already carries to bindLoyaltyCardData. Views are looked up once per holder and then shown or
 * hidden on each bind. A recycled holder therefore keeps whatever state a branch does not touch.
 * Both images are loaded through Picasso into their badge views.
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
import java.util.Locale

class CardLoyaltyH14ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {
    private val leftLabel : TextView = itemView.findViewById(R.id.card_loyalty_left_label)
    private val leftValue : TextView = itemView.findViewById(R.id.card_loyalty_left_value)
    private val tierBadge : ImageView = itemView.findViewById(R.id.card_loyalty_tier_logo)
    private val tierName : TextView = itemView.findViewById(R.id.card_loyalty_tier_name)
    private val rewardBadge : ImageView = itemView.findViewById(R.id.card_loyalty_reward_image)
    private val rightValue : TextView = itemView.findViewById(R.id.card_loyalty_right_value)
    private val leftInfoLayout : LinearLayout = itemView.findViewById(R.id.card_loyalty_linearLayout1)
    private val rightInfoLayout : LinearLayout = itemView.findViewById(R.id.card_loyalty_linearLayout3)
    private val tierLayout : LinearLayout = itemView.findViewById(R.id.card_loyalty_linearLayout2)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)

        if(Card.getLoyaltyHubProgramItem(card)==null) {
            // With no program item on the card, nothing is drawn here, and the fetch is skipped
            // when loader is null.
            loader?.loadDataFor(card,adapterPosition)
        }
        else{
            Card.getLoyaltyHubProgramItem(card)?.let { bindLoyaltyCardData(it,card) }
        }
    }

    fun bindLoyaltyCardData(loyaltyData :LoyaltyHubProgram?,card: ShadowCard){
        if (loyaltyData != null) {
            // The analytics minor type is rebuilt from the card's content type, id and carousel
            // position before any view changes.
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""))
        // A URL made only of spaces counts as blank, so the badge is hidden rather than handed to
        // Picasso.
        if(!loyaltyData.rewardImageURL.isBlank()){
            show(rewardBadge)
            Picasso.get().load(loyaltyData.rewardImageURL).into(rewardBadge)
        }
        else{
            hide(rewardBadge)
        }
        // With no memberships, the name and badge are hidden, but the left and right info layouts
        // keep their current visibility.
        if(loyaltyData.tierMemberships.isNotEmpty()) {
            show(tierName)
            for (tier in loyaltyData.tiers) {
                // Only the first membership is looked at, and ids match ignoring case, e.g.
                // membership "GOLD" selects the tier with id "gold". If several tiers match, the
                // last one's data stays on screen.
                if (tier.id.equals(loyaltyData.tierMemberships[0], ignoreCase = true)) {
                    tierName.text = tier.displayLabel
                    if (tier.badgeImageURL.isNotBlank()) {
                        show(tierBadge)
                        Picasso.get().load(tier.badgeImageURL).into(tierBadge)
                    }
                    else{
                        hide(tierBadge)
                    }
                    val metaData = tier.metaData
                    if (metaData != null) {
                        for (displayOption in metaData) {
                            // Locale.ROOT keeps the comparison independent of the device language,
                            // so "RIGHT" still lowercases to "right" under a Turkish locale.
                            if(displayOption.order!=null &&  displayOption.order!!.lowercase(Locale.ROOT)=="left"){
                                show(leftInfoLayout)
                                // Label and value are checked separately, so a left entry with a
                                // value but an empty label shows only the value.
                                if(!displayOption.label.isNullOrEmpty()) {
                                    show(leftLabel)
                                    leftLabel.text = displayOption.label
                                }
                                else{
                                    hide(leftLabel)
                                }
                                if(!displayOption.value.isNullOrEmpty()) {
                                    show(leftValue)
                                    leftValue.text = displayOption.value
                                }
                                else{
                                    hide(leftValue)
                                }
                            }
                            else if (displayOption.order!= null && displayOption.order!!.lowercase(Locale.ROOT)=="right"){
                                show(rightInfoLayout)
                                // The right block has no label view, so only its value is set or
                                // hidden.
                                if(!displayOption.value.isNullOrEmpty()) {
                                    show(rightValue)
                                    rightValue.text = displayOption.value
                                }
                                else{
                                    hide(rightValue)
                                }
                            }
                            else if (displayOption.order != null){
                                hide(leftInfoLayout)
                                hide(rightInfoLayout)
                            }
                        }
                    }
                }
            }
        }
        else{
            hide(tierName)
            hide(tierBadge)
        }
        }
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        // Images keep their own colours, and only these four text views follow the primary colour.
        leftLabel.setTextColor(color)
        tierName.setTextColor(color)
        rightValue.setTextColor(color)
        leftValue.setTextColor(color)
    }
}
