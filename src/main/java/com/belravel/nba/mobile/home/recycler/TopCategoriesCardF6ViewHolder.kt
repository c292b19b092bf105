/*
 * Renders a top-categories card as one row per chosen category followed by an edit row. `bind`
 * either asks the loader for missing data or builds the rows from the card's items. The chosen set
 * is the helper's cached user selection when it is non-empty, and otherwise the helper's default
 * pick of five from the card data. Tapping the edit row shows the edit popup at once if no login
 * is required. If login is required, it registers a login-complete listener on `RxBus`, opens the
 * landing page, and shows the popup when the event arrives; that listener is dropped on re-tap,
 * after use and on detach.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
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

/**
 * `loader` and `editPopup` are nullable; when either is null, data loading or the popup is simply
 * skipped through the safe calls.
 */
class TopCategoriesCardF6ViewHolder(itemView: View, private val loader : RecyclerViewDataLoader?, private val editPopup: RedesignCardsListPopup?) : BaseViewHolder(itemView) {

    /**
     * Supplies the cached user selection, the default pick, and the flag recording whether default
     * categories were already reported.
     */
    private val categoriesSelectionHelper = TopCategoriesCardOperationsHelper(context)
    /**
     * Holds the pending login-complete listener. It is cleared before each new registration, after
     * the popup opens, and on detach, so a stale listener cannot open a popup later.
     */
    private val subscription = CompositeSubscription()
    /**
     * Reassigned on every data bind. The edit click reads this property when it fires, so it
     * passes the latest selection and not the one from when the listener was set.
     */
    private var currentSelectedCategories = ArrayList<TopCategoriesCardItem>()

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)

        // Null items mean the data is not loaded yet, so nothing is drawn for this bind.
        if (Card.getTopCategoriesCardItems(card) == null)
            loader?.loadDataFor(card, adapterPosition)
        else
            Card.getTopCategoriesCardItems(card)?.let { bindTopCategoriesCardData(it, card) }
    }

    fun bindTopCategoriesCardData(categoryData: TopCategoriesCardItems, card: ShadowCard) {
        overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardImp(card.analyticsId))
        // Removes earlier rows so that rebinding a recycled holder does not stack rows from a
        // previous card.
        container?.removeAllViews()


        /*
         * Check if user already has selected his own categories, manipulate UI accordingly
         * else apply default list of 5 popular categories on UI.
         *
         * Used the same cached list on edit categories pop up
         * */
        val selectedCategories: ArrayList<TopCategoriesCardItem>

        // A non-empty cache wins. For example, three saved categories give three rows plus the
        // edit row, while an empty cache gives the five defaults plus the edit row.
        if (categoriesSelectionHelper.getCachedUserSelectedCategories().size > 0) {
            categoriesSelectionHelper.getCachedUserSelectedCategories().forEach { addCategoryItem(it, card) }
            selectedCategories = categoriesSelectionHelper.getCachedUserSelectedCategories()
        } else {
            categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5).forEach {
                addCategoryItem(it, card)
            }
            // The helper is called a second time here, so the stored list is a fresh result and
            // not the list iterated above.
            selectedCategories = categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5)
        }

        currentSelectedCategories = selectedCategories

        // Reports the selection only once per helper flag. The flag is set right after the report,
        // so later binds skip it.
        if (!categoriesSelectionHelper.defaultCategoriesReported()) {
            cardView.redesignAnalyticsReporter.reportCurrSelectedCategories(currentSelectedCategories, Config.APP_ID)
            categoriesSelectionHelper.setDefaultCategoriesReported(true)
        }


        // Added after the category rows, which makes the edit row last in the container.
        val itemView = inflater.inflate(R.layout.card_top_categories_edit_menu_item, container, false) as ConstraintLayout

        val textView = itemView.findViewById<TextView>(R.id.card_top_5_edit_item_text)
        val titleView = itemView.findViewById<AutoResizeTextView>(R.id.card_top_5_edit_item_title)
        val containerLayout = itemView.findViewById<RelativeLayout>(R.id.card_top_5_edit_item_container)

        getStyledRectangleDrawable(GradientDrawable(), card.style.getCardBGColor(context), card.style.getCardBorderColor(context), 1, 50).let { containerLayout.background = it }
        textView.setTextColor(card.style.getCardPrimaryTintColor(context))
        titleView.setTextColor(card.style.getCardPrimaryTextColor(context))
        containerLayout.setOnClickListener {
            cardView.redesignAnalyticsReporter.reportCardClickEvent(
                majorCode = cardView.major,
                minorCode = cardView.minor,
                label = cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(card.analyticsId, "EDIT"),
                appIdItem = Config.APP_ID
            )

            // Null or empty feature ids both become the empty string, which the check below treats
            // as "no specific feature".
            val authFeatureID = card.parameters?.authFeatureID?.takeIf { it.isNotEmpty() } ?: ""
            // The login path runs only when the feature is not authenticated and the id is either
            // empty or an SSO feature. An unauthenticated non-SSO id goes straight to the popup.
            if ((authFeatureID.isEmpty() || BelravelAccountManager.isSSOFeature(authFeatureID)) && BelravelAccountManager.isFeatureAuthenticated(authFeatureID).not()) {
                subscription.clear()

                // Registers before the landing page starts, so the completion event fires into an
                // already waiting listener.
                handleUserSSOLoginEvent(categoryData.categories, currentSelectedCategories, card)
                context.startActivity(BelravelAccountManager.initLandingPage(context,
                    authFeatureID,
                    null,
                    false))

                BelravelAccountManager.getYinzId()
            } else {
                editPopup?.showEditCategoriesPopup(
                    categoryData.categories,
                    currentSelectedCategories,
                    card.style.getCardBorderColor(context),
                    card.style.getCardBGColor(context),
                    card.style.getCardPrimaryTintColor(context),
                    card.style.getCardPrimaryTextColor(context),
                    card.style.getCardSecondaryTextColor(context),
                    card.style.getCardSecondaryTintColor(context),
                    card.style.getCardTertiaryTintColor(context),
                    card.style.getCardTertiaryTextColor(context),
                    adapterPosition,
                    false,
                    card.additionalCardData
                )
            }
        }
        container?.addView(itemView)
    }

    private fun addCategoryItem(category: TopCategoriesCardItem, card: ShadowCard) {
        val itemView = inflater.inflate(R.layout.card_f6_category_item, container, false) as ConstraintLayout

        val iconView = itemView.findViewById<ImageView>(R.id.card_top_5_menu_item_icon)
        val nameView = itemView.findViewById<AutoResizeTextView>(R.id.card_top_5_menu_item_name)

        nameView.text = category.title
        nameView.setTextColor(card.style.getCardPrimaryTextColor(context))
        // The icon is loaded, tinted and given a background only for a non-blank URL; otherwise
        // the inflated icon view is left as it is.
        if (!category.imageURL.isNullOrBlank()) {
            Picasso.get().load(category.imageURL?.trim())
                .into(iconView)
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(card.style.getCardPrimaryTextColor(context)))
            getStyledRectangleDrawable(GradientDrawable(), card.style.getCardBGColor(context), card.style.getCardBorderColor(context), 1, 50).let { iconView.background = it }
        }

        itemView.setOnClickListener {
            // Rows with a null or empty URL do nothing when clicked: they send no analytics and do
            // not navigate.
            if (category.url.isNullOrEmpty().not()) {

                cardView.redesignAnalyticsReporter.reportCardClickEvent(
                    majorCode = cardView.major,
                    minorCode = cardView.minor,
                    label = cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(card.analyticsId, category.title),
                    appIdItem = Config.APP_ID
                )

                // If no resolver is available, the click only sends analytics.
                YCUrlResolver.get()?.resolveUrl(category.url, context)
            }
        }
        container?.addView(itemView)
    }

    /**
     * `selectedCategories` is the list reference captured at click time and is reused when the
     * event arrives.
     */
    private fun handleUserSSOLoginEvent(allCategories: ArrayList<TopCategoriesCardItem>, selectedCategories: ArrayList<TopCategoriesCardItem>, card: ShadowCard) {
        subscription.add(RxBus.getInstance().register(YCLoginCompleteEvent::class.java) {
            try {
                editPopup?.showEditCategoriesPopup(
                    allCategories,
                    selectedCategories,
                    card.style.getCardBorderColor(context),
                    card.style.getCardBGColor(context),
                    card.style.getCardPrimaryTintColor(context),
                    card.style.getCardPrimaryTextColor(context),
                    card.style.getCardSecondaryTextColor(context),
                    card.style.getCardSecondaryTintColor(context),
                    card.style.getCardTertiaryTintColor(context),
                    card.style.getCardTertiaryTextColor(context),
                    adapterPosition,
                    false,
                    card.additionalCardData
                )

                // Makes the listener one-shot, so later logins do not reopen the popup. This is
                // skipped if the popup throws, which leaves the listener registered.
                subscription.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detached holder stops listening, so a login that finishes later will not show a popup
        // for this card.
        subscription.clear()
    }
}
