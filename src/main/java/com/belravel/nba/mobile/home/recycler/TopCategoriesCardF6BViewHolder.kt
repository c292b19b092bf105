/*
 * Draws a home-screen card as a row of category tiles followed by an edit tile. bind either asks
 * the loader to fetch data when the card has none yet, or builds the tiles from the user's cached
 * selection, falling back to the helper's default pick from the card's data. Tapping the edit tile
 * opens the edit popup at once when access allows. Otherwise it registers a login listener on
 * RxBus and then launches the sign-in landing page, so the popup opens after login completes. The
 * shared CompositeSubscription holds that listener and is cleared on detach, on each new edit tap,
 * and after the popup shows.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.YCLoginCompleteEvent
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R

import rx.subscriptions.CompositeSubscription

class TopCategoriesCardF6BViewHolder(itemView: View,
                                     private val loader: RecyclerViewDataLoader?,
                                     private val editPopup: RedesignCardsListPopup?): BaseViewHolder(itemView){
    /**
     * Supplies the cached user selection, the default pick and the persisted "defaults reported"
     * flag; it is built once per holder from the holder's context.
     */
    private val categoriesSelectionHelper = TopCategoriesCardOperationsHelper(context)
    /**
     * Holds at most the pending login listener, because each edit tap clears it before adding a
     * new one.
     */
    private val subscription = CompositeSubscription()
    /**
     * The tiles currently shown, handed to the popup as the preselected set; it is replaced on
     * every data bind.
     */
    private var currentSelectedCategories = ArrayList<TopCategoriesCardItem>()

    override fun bind(card: ShadowCard) {
        updateStyling(card.getStyle())
        // With no data, no tiles are drawn in this pass; the loader is given the card and its
        // adapter position.
        if (Card.getTopCategoriesCardItems(card) == null) {
            //no data yet - start the data load task
            loader?.loadDataFor(card, adapterPosition)
        } else {
            // The second lookup is null-guarded by let, so nothing is drawn if the data vanished
            // between the two calls.
            Card.getTopCategoriesCardItems(card)?.let {
                bindTopCategoriesCardData(it, card)
            }
        }
    }

    fun bindTopCategoriesCardData(categoryData: TopCategoriesCardItems, card: ShadowCard) {
        // Replaces the holder's minor analytics type with the impression type built from this
        // card's analytics id.
        cardView.getRedesignAnalyticsReporter().buildAnalyticsTypeMinorForTopCategoryCardImp(card.analyticsId).apply {
            overrideAnalyticsTypeMinor(this)
        }
        // Recycled holders still hold the previous card's tiles, so they are removed before new
        // ones are added.
        container?.removeAllViews()

        // A non-empty cached selection always wins. Example: with an empty cache and
        // DEFAULT_CATEGORIES_COUNT of 5, the helper's default pick is drawn and stored. The draw
        // and the stored list come from separate helper calls.
        currentSelectedCategories = if(categoriesSelectionHelper.getCachedUserSelectedCategories().size > 0){
            categoriesSelectionHelper.getCachedUserSelectedCategories().forEach { addCategoryItem(it, card) }
            categoriesSelectionHelper.getCachedUserSelectedCategories()
        } else {
            categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, DEFAULT_CATEGORIES_COUNT).forEach { addCategoryItem(it, card) }
            categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, DEFAULT_CATEGORIES_COUNT)
        }

        // The flag is read back through the helper, so the current selection is reported only
        // until it has been set once.
        if(!categoriesSelectionHelper.defaultCategoriesReported()){
            cardView.getRedesignAnalyticsReporter().reportCurrSelectedCategories(currentSelectedCategories, Config.APP_ID)
            categoriesSelectionHelper.setDefaultCategoriesReported(true)
        }

        // add edit menu item
        val menuItemView = inflater.inflate(R.layout.card_top_categories_edit_menu_item, container, false) as ConstraintLayout
        val text = menuItemView.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_text)
        val title = menuItemView.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_title)
        val cardBG = menuItemView.findViewById<RelativeLayout>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_container)
        // Edit tile background uses the secondary tint as fill, the card border colour, width 1
        // and radius 50.
        cardBG.background = GradientDrawable().getStyledRectangleDrawable((card.getStyle().getCardSecondaryTintColor(context)), card.getStyle().getCardBorderColor(context), 1, DEFAULT_CARD_BORDER_RADIUS)
        text.setTextColor(card.getStyle().getCardPrimaryTintColor(context))
        title.setTextColor(card.getStyle().getCardSecondaryTintColor(context))

        cardBG.setOnClickListener{
            cardView.getRedesignAnalyticsReporter().reportCardClickEvent(
                cardView.major,
                cardView.minor,
                cardView.getRedesignAnalyticsReporter().buildAnalyticsTypeMinorForTopCategoryCardClick(card.analyticsId, "EDIT"),
                Config.APP_ID
            )
            // Resolves to an empty string when parameters are null or authFeatureID is null or
            // empty.
            val featureID = if (card.parameters != null && !card.parameters.authFeatureID.isNullOrEmpty()) card.parameters.authFeatureID else ""
            // Example: with id "" the first clause is false, so the popup opens only if
            // isFeatureAuthenticated("") is true. A non-empty non-SSO id opens it without checking
            // authentication.
            if((featureID.isNotEmpty() && !BelravelAccountManager.isSSOFeature(featureID))
                || BelravelAccountManager.isFeatureAuthenticated(featureID)) {
                editPopup?.showEditCategoriesPopup(categoryData.categories,
                    currentSelectedCategories,
                    card.getStyle().getCardBorderColor(context),
                    card.getStyle().getCardBGColor(context),
                    card.getStyle().getCardPrimaryTintColor(context),
                    card.getStyle().getCardPrimaryTextColor(context),
                    card.getStyle().getCardSecondaryTextColor(context),
                    card.getStyle().getCardSecondaryTintColor(context),
                    card.getStyle().getCardTertiaryTintColor(context),
                    card.getStyle().getCardTertiaryTextColor(context),
                    getAdapterPosition(),
                    true,
                    card.additionalCardData)
            }else{
                // Dropping any earlier listener first keeps repeated taps from stacking several
                // popups after a single login.
                subscription.clear()
                // The lists and card captured here are the ones the popup will get after login,
                // even if the holder rebinds meanwhile.
                handleUserSSOLoginEvent(categoryData.categories, currentSelectedCategories, card)
                // navigate to the relevant SSO activity
                context.startActivity(BelravelAccountManager.initLandingPage(getContext(), featureID, null, false))
                BelravelAccountManager.getYinzId()
            }
        }
        // The edit tile is added last, after all category tiles.
        container?.addView(menuItemView)
    }

    private fun addCategoryItem(category: TopCategoriesCardItem, card: ShadowCard) {
        val menuItemView = inflater.inflate(R.layout.card_f6_category_item, container, false) as ConstraintLayout
        val icon = menuItemView.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_icon)
        val name = menuItemView.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_name)

        name.text = category.title
        name.setTextColor(card.getStyle().getCardSecondaryTintColor(context))

        // The icon is only loaded, tinted and framed when a non-blank URL exists; the URL is
        // trimmed before loading, otherwise the layout's own icon stays.
        if(!category.imageURL.isNullOrBlank()){
            Picasso.get().load(category.imageURL.trim()).into(icon)
            ImageViewCompat.setImageTintList(
                icon, ColorStateList.valueOf(card.getStyle().getCardPrimaryTextColor(context)))
            icon.background = GradientDrawable().getStyledRectangleDrawable((card.getStyle().getCardSecondaryTintColor(context)), card.getStyle().getCardBorderColor(context), 1, DEFAULT_CARD_BORDER_RADIUS)
        }

        menuItemView.setOnClickListener {
            // A tile whose url is null or empty ignores taps and reports nothing.
            if(!TextUtils.isEmpty(category.url)) {
                cardView.getRedesignAnalyticsReporter().reportCardClickEvent(cardView.major,
                    cardView.minor,
                    cardView.getRedesignAnalyticsReporter()
                        .buildAnalyticsTypeMinorForTopCategoryCardClick(card.analyticsId,
                            category.title),
                    Config.APP_ID)
                // If no resolver instance exists, the tap reports analytics but navigates nowhere.
                YCUrlResolver.get()?.resolveUrl(category.url, context)
            }
        }
        container?.addView(menuItemView)
    }

    private fun handleUserSSOLoginEvent(allCategories: ArrayList<TopCategoriesCardItem>, currentSelectedCategories: ArrayList<TopCategoriesCardItem>, card: ShadowCard) {
        // Every login-complete event reaches this listener until the subscription is cleared.
        subscription.add(
            RxBus.getInstance()
                .register(YCLoginCompleteEvent::class.java) {
                    try {
                        editPopup?.showEditCategoriesPopup(
                            allCategories,
                            currentSelectedCategories,
                            card.getStyle().getCardBorderColor(context),
                            card.getStyle().getCardBGColor(context),
                            card.getStyle().getCardPrimaryTintColor(context),
                            card.getStyle().getCardPrimaryTextColor(context),
                            card.getStyle().getCardSecondaryTextColor(context),
                            card.getStyle().getCardSecondaryTintColor(context),
                            card.getStyle().getCardTertiaryTintColor(context),
                            card.getStyle().getCardTertiaryTextColor(context),
                             adapterPosition,
                                true,
                            card.additionalCardData)
                        // Clearing after a successful show makes the listener fire once; if
                        // showing throws, the catch skips this, so the listener stays registered
                        // for the next event.
                        subscription.clear()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
        )
    }

    /**
     * Clearing here drops a pending login listener, so a login completing after the card leaves
     * the screen opens no popup.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription.clear()
    }

    override fun updateBackgroundAndBorderColor(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        // The radius arrives in dp and is converted to pixels for the card view, while the
        // container uses the same raw value for its drawable.
        cardView.radius = UiUtils.dpToPixels(borderRadius).toFloat()
        // The background colour fills both fill and border, so the border is not visible against
        // the fill.
        container?.background = GradientDrawable().getStyledRectangleDrawable(cardBGColor, cardBGColor, 1, borderRadius)
    }

    companion object {
        /**
         * Number of categories requested from the helper when the user has no cached selection.
         */
        private const val DEFAULT_CATEGORIES_COUNT = 5
        /**
         * Corner radius passed to the edit tile and icon backgrounds.
         */
        private const val DEFAULT_CARD_BORDER_RADIUS = 50
    }
}
