/*
 * Binds a loyalty achievement card. It shows the achievement's title, its points with a label and
 * an optional logo. A tap opens the achievement detail screen. bind passes the card's achievement
 * to bindAchievementData and then applies styling, and styling calls back into the color overrides
 * below.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.achievements.AchievementDetailActivity
import com.belravel.loyalty.model.achievement.Achievement
import com.belravel.loyalty.model.achievement.AchievementExtraData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobileapp.R

class CardLoyaltyAchievementH21ViewHolder(
    itemView: View,
    private val provider: MiscDataProvider?
) : BaseViewHolder(itemView) {
    private val achievementImage: ImageView = itemView.findViewById(R.id.card_loyalty_achievement_logo)
    private val achievementTitle: TextView = itemView.findViewById(R.id.card_loyalty_achievement_title)
    private val achievementPoints: TextView = itemView.findViewById(R.id.card_loyalty_achievement_points)
    private val expandIcon: ImageView = itemView.findViewById(R.id.card_expand_icon)
    private val parentContainer: ViewGroup = itemView.findViewById(R.id.card_root_container)

    public override fun bind(card: ShadowCard) {
        val item = Card.getLoyaltyAchievementItem(card)
        if (item != null) {
            bindAchievementData(item, card)
        }
        updateStyling(card.style)
    }

    fun bindAchievementData(
        achievement: Achievement?,
        card: ShadowCard
    ) {

        // A null achievement leaves every view untouched, with no analytics override and no click
        // listener.
        achievement?.apply {

            with(cardView){
                // Overrides the card's analytics minor type from the card's content type, id and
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

            // The title and image come from extra data parsed from a JSON string. If that parse
            // yields null, the title is cleared and the logo hidden.
            val extraData: AchievementExtraData? =  achievement.getExtraData(achievement.extraDataJSONString)

            achievementTitle.text = extraData?.title
            // Example: 50 points gives "50 " followed by the localized points label.
            achievementPoints.text = "${achievement.points} ${context.getString(com.belravel.nfl.bears.R.string.loyalty_points_label)}"

            val imageUrl = extraData?.imageUrl
            if (imageUrl != null && imageUrl.isNotEmpty()){
                achievementImage.show()
                Picasso.get().load(imageUrl).into(achievementImage)
            } else{
                achievementImage.hide()
            }

            parentContainer.setOnClickListener {
                val intent = Intent(context, AchievementDetailActivity::class.java)
                intent.putExtra(AchievementDetailActivity.ACHIEVEMENT_ITEM, achievement)

                // Title bar data is passed only when both the provider and its data are non-null.
                provider?.dynamicTitleBarData?.let {
                    intent.putExtra(AchievementDetailActivity.TITLEBAR_DATA, it)
                }

                context.startActivity(intent)
            }
        }

    }

    override fun updateCardPrimaryTextColor(color: Int) {
        achievementTitle.setTextColor(color)
        achievementPoints.setTextColor(color)
    }

    override fun updateCardSecondaryTintColor(color: Int) {
        // The secondary tint is applied as a color filter over the achievement logo itself.
        achievementImage.setColorFilter(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        expandIcon.setColorFilter(color)
    }
}
