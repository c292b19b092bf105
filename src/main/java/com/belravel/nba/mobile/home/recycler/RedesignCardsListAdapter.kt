/*
 * Adapts a list of ShadowCards to a RecyclerView through one registry that pairs each supported
 * card type with its layout and holder factory. Setting cards drops unsupported types, so every
 * remaining card has an index in typeNames, and that index serves as its view type.
 * onCreateViewHolder maps the index back to the registry entry, inflates the layout, tags the view
 * with the analytics pair and builds the holder. Each holder receives only the fragment roles it
 * uses: loader, popup, provider or cache.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView
import com.belravel.nba.mobile.home.recycler.adsviewholders.CardAdG1ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardSSOProfileH15ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardWalletH19ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyH14ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyAchievementH21ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyVoucherH22ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyH23ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyH24ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyH25ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyActivityH26ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyPointHistoryH26NViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyVoucherActivityH26PViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyRewardTransactionH26RViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardLoyaltyH27ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardPicksActivityG57ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardWaiversH20ViewHolder
import com.belravel.nba.mobile.home.recycler.countdownviewholders.CardCountdownE23ViewHolder
import com.belravel.nfl.bears.R

/**
 * The cards of a feed: each card type with its layout and holder. Cards of other types are left
 * out of the list.
 */
class RedesignCardsListAdapter(
    private val loader: RecyclerViewDataLoader,
    private val popup: RedesignCardsListPopup,
    private val provider: MiscDataProvider,
    private val cache: ViewHolderCacheProvider,
    private val analyticsMajor: String?,
    private val analyticsMinor: String?,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The factory receives the inflated view, whose root must be an AnalyticsReportingCardView
     * because both onCreateViewHolder and BaseViewHolder cast it.
     */
    private class CardType(val layout: Int, val holder: (View) -> BaseViewHolder)

    /**
     * linkedMapOf keeps insertion order, and that order fixes each type's view-type index; a type
     * missing here is never shown.
     */
    private val cardTypes: Map<String, CardType> = linkedMapOf(
        Card.TYPE_TOP_CATEGORIES_F6 to CardType(R.layout.card_top_categories_f6) { TopCategoriesCardF6ViewHolder(it, loader, popup) },
        Card.TYPE_TOP_CATEGORIES_F6B to CardType(R.layout.card_top_categories_f6b) { TopCategoriesCardF6BViewHolder(it, loader, popup) },
        Card.TYPE_INLINE_AD_G1 to CardType(R.layout.card_ad_g1) { CardAdG1ViewHolder(it) },
        Card.TYPE_COUNTDOWN_E23 to CardType(R.layout.card_countdown_e23) { CardCountdownE23ViewHolder(it) },
        Card.TYPE_HEADLINE_BOX_SCORE to CardType(R.layout.card_headline_box_score) { CardHeadlineBoxScoreViewHolder(it, loader) },
        Card.TYPE_SSO_PROFILE_H15 to CardType(R.layout.card_sso_profile_h15) { CardSSOProfileH15ViewHolder(it, loader, provider, cache, popup) },
        Card.TYPE_WALLET_H19 to CardType(R.layout.card_wallet_h19) { CardWalletH19ViewHolder(it, provider, popup) },
        Card.TYPE_LOYALTY_H14 to CardType(R.layout.card_loyalty_h14) { CardLoyaltyH14ViewHolder(it, loader) },
        Card.TYPE_LOYALTY_ACHIEVEMENT_H21 to CardType(R.layout.card_loyalty_achievement_h21) { CardLoyaltyAchievementH21ViewHolder(it, provider) },
        Card.TYPE_LOYALTY_VOUCHER_H22 to CardType(R.layout.card_loyalty_voucher_h22) { CardLoyaltyVoucherH22ViewHolder(it, cache, popup) },
        Card.TYPE_LOYALTY_H23 to CardType(R.layout.card_loyalty_h23) { CardLoyaltyH23ViewHolder(it, loader) },
        Card.TYPE_LOYALTY_H24 to CardType(R.layout.card_loyalty_h24) { CardLoyaltyH24ViewHolder(it, loader) },
        Card.TYPE_LOYALTY_H25 to CardType(R.layout.card_loyalty_h25) { CardLoyaltyH25ViewHolder(it, loader) },
        Card.TYPE_LOYALTY_ACTIVITY_H26 to CardType(R.layout.card_loyalty_activity_h26) { CardLoyaltyActivityH26ViewHolder(it, loader) },
        Card.TYPE_LOYALTY_POINT_HISTORY_H26N to CardType(R.layout.card_loyalty_point_history_h26n) { CardLoyaltyPointHistoryH26NViewHolder(it, loader) },
        Card.TYPE_LOYALTY_VOUCHER_ACTIVITY_H26P to CardType(R.layout.card_loyalty_voucher_activity_h26p) { CardLoyaltyVoucherActivityH26PViewHolder(it, loader) },
        Card.TYPE_LOYALTY_REWARD_TRANSACTION_H26R to CardType(R.layout.card_loyalty_reward_transaction_h26r) { CardLoyaltyRewardTransactionH26RViewHolder(it, loader) },
        Card.TYPE_LOYALTY_H27 to CardType(R.layout.card_loyalty_h27) { CardLoyaltyH27ViewHolder(it, loader) },
        Card.TYPE_PICKS_ACTIVITY_G57 to CardType(R.layout.card_picks_activity_g57) { CardPicksActivityG57ViewHolder(it) },
        Card.TYPE_WAIVERS_H20 to CardType(R.layout.card_waivers_h20) { CardWaiversH20ViewHolder(it, loader) },
    )
    /**
     * A type's position in this list is its view type, so TYPE_TOP_CATEGORIES_F6 is 0 and
     * TYPE_INLINE_AD_G1 is 2.
     */
    private val typeNames = cardTypes.keys.toList()

    var cards: List<ShadowCard> = emptyList()
        set(value) {
            // Filtering here keeps getItemViewType from ever returning -1, a value that
            // typeNames[viewType] could not resolve.
            field = value.filter { it.type in cardTypes }
            // Refreshes the whole list, so every visible row is bound again.
            notifyDataSetChanged()
        }

    override fun getItemCount() = cards.size

    /**
     * indexOf is always 0 or more here because the cards setter admits only registered types.
     */
    override fun getItemViewType(position: Int) = typeNames.indexOf(cards[position].type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // getValue would throw for a missing name, but indices produced by getItemViewType always
        // map to a registered name.
        val cardType = cardTypes.getValue(typeNames[viewType])
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so that the layout's parameters are resolved.
        val view = LayoutInflater.from(parent.context).inflate(cardType.layout, parent, false)
        (view as AnalyticsReportingCardView).apply {
            major = analyticsMajor
            minor = analyticsMinor
        }
        return cardType.holder(view)
    }

    /**
     * Each holder applies its styling and then either loads or draws its card inside bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(cards[position])

    /**
     * Lets a holder release per-view work when its view leaves the window; BaseViewHolder's
     * default does nothing.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) = holder.onDetachedFromWindow()
}
