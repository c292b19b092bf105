/*
 * Shows a dialog where the user picks at most five categories from a grid, then saves the choice
 * and asks the home card to refresh. newInstance packs the category list, colors, card position
 * and header into the arguments, and onCreate unpacks them. onCreate also seeds the starting
 * selection from the cached user choice, or from getDefaultNCategories when the cache is empty.
 * onCreateView finds the views and keeps the inflater, and onViewCreated uses it to build rows of
 * five items. The item click listeners edit the shared id-keyed selection map, which the accept
 * and reset buttons then compare, report, cache and announce through RxBus before dismissing.
 */
package com.belravel.nba.mobile.home.recycler.fragment

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment

import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.CardRefreshEvent
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsReporter
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nfl.bears.R

/**
 * Must be created through newInstance. Every lateinit field below is set only in onCreate or
 * onCreateView, and onViewCreated reads them in that order.
 */
class F6BTopCategoriesDialogFragment : DialogFragment() {

    private lateinit var title: TextView

    private lateinit var resetButton: ViewGroup
    private lateinit var resetButtonText: TextView

    private lateinit var acceptButton: ViewGroup
    private lateinit var acceptButtonText: TextView

    private lateinit var fragmentContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup

    /**
     * Every category that can be picked, in the order shown in the grid. The `!!` in onCreate
     * throws if the arguments lack this list.
     */
    private lateinit var allCategories: ArrayList<TopCategoriesCardItem>
    /**
     * The selection as it was when the dialog opened. It is never changed afterwards, so the
     * accept button compares the live map against it to tell whether anything changed.
     */
    private lateinit var currentSelectedCategories: ArrayList<TopCategoriesCardItem>
    /**
     * Bundle.getString may return null, so this stays nullable. onCreateView replaces the layout's
     * own header text only when this is non-empty.
     */
    private var headerTitle: String? = ""


    /**
     * The live selection, keyed by category id. Click listeners add and remove entries here, and
     * they never add one while five are already present.
     */
    private lateinit var currentSelectedCategoriesMap: HashMap<String, TopCategoriesCardItem>

    /**
     * Color ints read from the arguments. If arguments is null they all stay 0.
     */
    private var borderColor = 0
    private var BGColor = 0
    private var tintColor = 0
    private var primaryTextColor = 0
    private var secondaryTextColor = 0
    private var secondaryTintColor = 0
    private var tertiaryTintColor = 0
    private var tertiaryTextColor = 0
    /**
     * Sent back in CardRefreshEvent so the receiver can tell which card to redraw.
     */
    private var cardPosition = 0


    /**
     * Kept from onCreateView because onViewCreated gets no inflater but must inflate one item view
     * per category.
     */
    private lateinit var inflater: LayoutInflater

    private lateinit var helper : TopCategoriesCardOperationsHelper
    private lateinit var reporter: RedesignAnalyticsReporter


    /**
     * Everything is read inside arguments?.let. Without arguments, the lateinit lists and helper
     * stay unset, and onViewCreated fails on first access.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //retrieve data passed in bundle

        arguments?.let {
            helper = TopCategoriesCardOperationsHelper(context)
            reporter = RedesignAnalyticsManager
            // Throws NullPointerException if the key is absent.
            allCategories = it.getParcelableArrayList(KEY_ALL_CATEGORIES)!!

            borderColor = it.getInt(KEY_BORDER_COLOR)
            BGColor = it.getInt(KEY_BG_COLOR)
            tintColor = it.getInt(KEY_TINT_COLOR)
            primaryTextColor = it.getInt(KEY_PRIMARY_TEXT_COLOR)
            secondaryTextColor = it.getInt(KEY_SECONDARY_TEXT_COLOR)
            tertiaryTextColor = it.getInt(KEY_TERTIARY_TEXT_COLOR)
            secondaryTintColor = it.getInt(KEY_SECONDARY_TINT_COLOR)
            tertiaryTintColor = it.getInt(KEY_TERTIARY_TINT_COLOR)
            cardPosition = it.getInt(KEY_CARD_POSITION)

            headerTitle = it.getString(KEY_HEADER_TITLE)

            // from cache if available
            // else from the five in allCategories
            val cachedSelectedCategoriesSize =
                TopCategoriesCardOperationsHelper(context).getCachedUserSelectedCategories().size
            // A non-empty cache wins over the defaults. For example, with 3 cached categories the
            // dialog opens with those 3 selected. With 0 cached, it opens with the 5 from
            // getDefaultNCategories.
            currentSelectedCategories = if (cachedSelectedCategoriesSize > 0) {
                DLog.v(TAG, "Cached category selections available for this user")
                TopCategoriesCardOperationsHelper(context).getCachedUserSelectedCategories()
            } else {
                DLog.v(TAG, "Cached category selections not available for this user, showing default categories")
                TopCategoriesCardOperationsHelper(context).getDefaultNCategories(allCategories,5)
            }

            // Builds the id-keyed map from the starting list. containsKey(category.id) in
            // onViewCreated relies on these keys being category ids.
            currentSelectedCategoriesMap = helper.constructMapFromList(currentSelectedCategories)

        }
        // super.onCreate runs after the fields are filled, so they are ready before any view
        // callback.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.top_categories_dialog_fragment,
            container,
            false
        )

        // The view ids come from the mobileapp R class, while the layouts come from the bears R
        // class. Both must agree on these ids, or findViewById returns null and the non-null
        // fields throw.
        fragmentContainer = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment)
        title = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_header)
        title.setTextColor(primaryTextColor)

        // When the argument is null or empty, the header keeps the text set in the layout.
        if (!headerTitle.isNullOrEmpty()) {
            title.text = headerTitle
        }

        categoriesContainer =
            view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_categories_container)

        resetButton = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_default_button)
        acceptButton = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_accept_button)

        resetButtonText = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_default_button_text)
        acceptButtonText = view.findViewById(com.belravel.nba.mobileapp.R.id.top_categories_dialog_fragment_accept_button_text)

        this.inflater = inflater

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fill and stroke both use tertiaryTintColor with width 2, so the border is not visible
        // against the fill.
        fragmentContainer.background =
            GradientDrawable().getStyledRectangleDrawable(tertiaryTintColor, tertiaryTintColor, 2, 0)

        // Clears any earlier children so that building the grid again does not stack duplicate
        // rows.
        categoriesContainer.removeAllViews()

        // index counts the items placed so far. A new horizontal row starts whenever index is a
        // multiple of 5. For example, 12 categories give rows starting at 0, 5 and 10, holding 5,
        // 5 and 2 items.
        var index = 0
        // This is always assigned on the first pass, because 0 % 5 == 0, before any item is added
        // to it.
        lateinit var rowContainer : LinearLayout
        for (category in allCategories) {
            if (index % 5 == 0) {
                rowContainer = LinearLayout(context)
                // the row matches the parent's width
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Leaves a 10dp gap below each row.
                params.setMargins(0, 0, 0, UiUtils.dpToPixels(10))
                rowContainer.layoutParams = params
                // we want the orientation of the rows to be horizontal
                rowContainer.orientation = LinearLayout.HORIZONTAL
                categoriesContainer.addView(rowContainer)
            }
            // Passing categoriesContainer as the parent with attach=false gives the item layout
            // params from that parent. The item is then added to the current row instead.
            val categoryView =
                inflater.inflate(R.layout.card_f6_category_item, categoriesContainer, false) as ConstraintLayout

            val categoryIcon = categoryView.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_icon)
            val categoryName =
                categoryView.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_name)
            categoryName.text = category.title

            // Blank URLs skip loading, and the icon keeps its layout default. Surrounding
            // whitespace is trimmed before Picasso gets the URL.
            if (category.imageURL.isNotBlank()) {
                Picasso.get().load(category.imageURL.trim())
                    .into(categoryIcon)
            }
            // Sets the selected or unselected look. It also stores the state in the view tag,
            // which the click listener reads instead of querying the map.
            if (currentSelectedCategoriesMap.containsKey(category.id)) {
                categoryName.setTextColor(tintColor)
                ImageViewCompat.setImageTintList(categoryIcon, ColorStateList.valueOf(tertiaryTintColor))
                categoryIcon.background = GradientDrawable().getStyledRectangleDrawable(tintColor, tintColor, 0, 50)
                categoryView.tag = true
            } else {
                categoryName.setTextColor(primaryTextColor)
                ImageViewCompat.setImageTintList(categoryIcon, ColorStateList.valueOf(primaryTextColor))
                categoryIcon.background = GradientDrawable().getStyledRectangleDrawable(secondaryTextColor, secondaryTextColor, 0, 50)
                categoryView.tag = false
            }

            // The tag and the map entry are changed together in each branch, so the tag reflects
            // whether category.id is in the map.
            categoryView.setOnClickListener { itemView ->
                // selected is false when the item is not in the map
                val selected = itemView.tag as Boolean
                // if it is in the map
                if (selected) {
                    categoryName.setTextColor(primaryTextColor)
                    ImageViewCompat.setImageTintList(categoryIcon, ColorStateList.valueOf(primaryTextColor))
                    categoryIcon.background = GradientDrawable().getStyledRectangleDrawable(secondaryTextColor, secondaryTextColor, 0, 50)
                    itemView.tag = false
                    // Removing an entry frees a slot, so another category can be selected.
                    currentSelectedCategoriesMap.remove(category.id)
                }
                else {
                    //to check if we have not exceeded 5 items
                    if (currentSelectedCategoriesMap.size < 5) {
                        categoryName.setTextColor(tintColor)
                        ImageViewCompat.setImageTintList(categoryIcon, ColorStateList.valueOf(tertiaryTintColor))
                        categoryIcon.background = GradientDrawable().getStyledRectangleDrawable(tintColor, tintColor, 0, 50)
                        itemView.tag = true
                        currentSelectedCategoriesMap[category.id] = category
                    }
                    else {
                        // If 5 items are already selected, this dialog is displayed on click of any not selected item
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage("You have already selected five items. Please remove one first.")
                            .setPositiveButton("OK"
                            ) { dialog, which -> dialog.dismiss() }.show()
                    }
                }
            }

            // The item goes into the row opened most recently, at most five per row.
            rowContainer.addView(categoryView)
            index += 1
        }

        resetButtonText.setTextColor(tertiaryTextColor)
        acceptButtonText.setTextColor(tertiaryTintColor)

        // Nothing is reported or cached, and no refresh is posted, when the selection is
        // unchanged. The dialog is dismissed in every case.
        acceptButton.setOnClickListener {
            // Values come out in HashMap iteration order, not grid order. Entries are matched by
            // id only.
            val currentStateOfCategories = ArrayList(currentSelectedCategoriesMap.values)
            // if there is a change in user selections, refresh the card
            if (!helper.areEqual(
                    currentSelectedCategories, currentStateOfCategories
                ) { first, second -> first.id == second.id }) {
                // if the user hasn't selected anything, display default 5
                if (currentStateOfCategories.size > 0) {
                    reporter.reportCurrSelectedCategories(
                        currentStateOfCategories,
                        Config.APP_ID
                    )
                    helper.cacheUserSelectedCategories(currentStateOfCategories)
                } else {
                    // nothing is selected, so default 5
                    reporter.reportCurrSelectedCategories(
                        helper.getDefaultNCategories(allCategories,5),
                        Config.APP_ID
                    )
                    helper.cacheUserSelectedCategories(helper.getDefaultNCategories(allCategories,5))
                }
                // Tells whoever listens for this card position to redraw with the new cache.
                RxBus.getInstance().post(CardRefreshEvent(cardPosition))
            }
            dismiss()
        }

        // Reset compares the live selection against getDefaultNCategories(allCategories, 5). It
        // reports, caches the defaults and posts the refresh only when they differ, then always
        // dismisses.
        resetButton.setOnClickListener {
            val currentStateOfCategories : ArrayList<TopCategoriesCardItem> = ArrayList(currentSelectedCategoriesMap.values)
            // refresh the card, display the default 5 categories

            // if the current selected categories are already default,
            // we do not need to persist the event in cache
            // otherwise, persist and refresh the card
            if (!helper.areEqual(
                    helper.getDefaultNCategories(allCategories,5), currentStateOfCategories
                ) { first, second -> first.id == second.id }) {
                // store the default selections in cache
                reporter.reportCurrSelectedCategories(
                    helper.getDefaultNCategories(allCategories,5),
                    Config.APP_ID
                )
                helper.cacheUserSelectedCategories(
                    helper.getDefaultNCategories(
                        allCategories,5
                    )
                )
                RxBus.getInstance().post(CardRefreshEvent(cardPosition))
            }
            dismiss()
        }

        // set styles for the buttons
        resetButton.background = GradientDrawable().getStyledRectangleDrawable(
            tertiaryTintColor,
            tertiaryTextColor, 2, 0
        )

        // The accept button is filled with tintColor and has no stroke width.
        acceptButton.background = GradientDrawable().getStyledRectangleDrawable(
            tintColor,
            tintColor, 0, 0
        )
    }


    /**
     * Bundle keys shared by newInstance and onCreate. A key written under one name and read under
     * another yields 0 or null.
     */
    companion object {
        private const val TAG = "Top Categories popup"
        private const val KEY_ALL_CATEGORIES = "all categories"
        private const val KEY_CURRENT_SELECTED_CATEGORIES = "currently selected categories"
        private const val KEY_BORDER_COLOR = "border_color"
        private const val KEY_BG_COLOR = "BG_color"
        private const val KEY_TINT_COLOR = "tint_color"
        private const val KEY_PRIMARY_TEXT_COLOR = "primary_text_color"
        private const val KEY_SECONDARY_TEXT_COLOR = "secondary_text_color"
        private const val KEY_TERTIARY_TEXT_COLOR = "tertiary_text_color"
        private const val KEY_SECONDARY_TINT_COLOR = "secondary_tint_color"
        private const val KEY_TERTIARY_TINT_COLOR = "tertiary_tint_color"
        private const val KEY_CARD_POSITION = "card position"
        private const val KEY_HEADER_TITLE = "header title"

        /**
         * Stores every value in the fragment arguments so onCreate can rebuild the state. The
         * caller still has to show the returned fragment.
         */
        @JvmStatic
        fun newInstance(
            allCategories: ArrayList<TopCategoriesCardItem>,
            currentSelectedCategories: ArrayList<TopCategoriesCardItem>,
            borderColor: Int,
            backgroundColor: Int,
            tintColor: Int,
            primaryTextColor: Int,
            secondaryTextColor: Int,
            secondaryTintColor: Int,
            tertiaryTintColor: Int,
            tertiaryTextColor: Int,
            cardPosition: Int,
            headerTitle: String
        ): F6BTopCategoriesDialogFragment {
            val fragment = F6BTopCategoriesDialogFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_ALL_CATEGORIES, allCategories)
            bundle.putParcelableArrayList(KEY_CURRENT_SELECTED_CATEGORIES, currentSelectedCategories)
            bundle.putInt(KEY_BG_COLOR, backgroundColor)
            bundle.putInt(KEY_BORDER_COLOR, borderColor)
            bundle.putInt(KEY_TINT_COLOR, tintColor)
            bundle.putInt(KEY_PRIMARY_TEXT_COLOR, primaryTextColor)
            bundle.putInt(KEY_SECONDARY_TEXT_COLOR, secondaryTextColor)
            bundle.putInt(KEY_SECONDARY_TINT_COLOR, secondaryTintColor)
            bundle.putInt(KEY_TERTIARY_TINT_COLOR, tertiaryTintColor)
            bundle.putInt(KEY_CARD_POSITION, cardPosition)
            bundle.putInt(KEY_TERTIARY_TEXT_COLOR, tertiaryTextColor)
            bundle.putString(KEY_HEADER_TITLE, headerTitle)
            fragment.arguments = bundle
            return fragment
        }
    }
}
