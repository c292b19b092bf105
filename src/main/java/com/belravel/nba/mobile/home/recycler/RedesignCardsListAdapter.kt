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

    private class CardType(val layout: Int, val holder: (View) -> BaseViewHolder)

    private val cardTypes: Map<String, CardType> = linkedMapOf(
        Card.TYPE_TOP_CATEGORIES_F6 to CardType(R.layout.card_top_categories_f6) { TopCategoriesCardF6ViewHolder(it, loader, popup) },
        Card.TYPE_TOP_CATEGORIES_F6B to CardType(R.layout.card_top_categories_f6b) { TopCategoriesCardF6BViewHolder(it, loader, popup) },
        Card.TYPE_INLINE_AD_G1 to CardType(R.layout.card_ad_g1) { CardAdG1ViewHolder(it) },
        Card.TYPE_COUNTDOWN_E23 to CardType(R.layout.card_countdown_e23) { CardCountdownE23ViewHolder(it) },
        Card.TYPE_HEADLINE_BOX_SCORE to CardType(R.layout.card_headline_box_score) { CardHeadlineBoxScoreViewHolder(it, loader) },
        Card.TYPE_SSO_PROFILE_H15 to CardType(R.layout.card_sso_profile_h15) { CardSSOProfileH15ViewHolder(it, loader, provider, cache, popup) },
        Card.TYPE_WALLET_H19 to CardType(R.layout.card_wallet_h19) { CardWalletH19ViewHolder(it, provider, popup) },
        Card.TYPE_WAIVERS_H20 to CardType(R.layout.card_waivers_h20) { CardWaiversH20ViewHolder(it, loader) },
    )
    private val typeNames = cardTypes.keys.toList()

    var cards: List<ShadowCard> = emptyList()
        set(value) {
            field = value.filter { it.type in cardTypes }
            notifyDataSetChanged()
        }

    override fun getItemCount() = cards.size

    override fun getItemViewType(position: Int) = typeNames.indexOf(cards[position].type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val cardType = cardTypes.getValue(typeNames[viewType])
        val view = LayoutInflater.from(parent.context).inflate(cardType.layout, parent, false)
        (view as AnalyticsReportingCardView).apply {
            major = analyticsMajor
            minor = analyticsMinor
        }
        return cardType.holder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(cards[position])

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) = holder.onDetachedFromWindow()
}
