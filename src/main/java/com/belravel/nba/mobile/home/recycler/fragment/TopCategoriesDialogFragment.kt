/*
 * Shows a dialog where the user picks up to five categories from a grid, then saves and reports
 * the choice and asks the originating card to refresh. newInstance packs the category list,
 * colours, card position and header into the arguments Bundle. onCreate unpacks them and picks the
 * starting selection. onCreateView inflates the layout and finds its views, and onViewCreated
 * builds the grid and wires the buttons. The click handlers edit currentSelectedCategoriesMap, and
 * the accept button compares that map with the currentSelectedCategories snapshot taken in
 * onCreate.
 */
package com.belravel.nba.mobile.home.recycler.fragment

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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

import kotlin.jvm.JvmStatic

/**
 * Fields are filled in lifecycle order: onCreate fills the data and colours, onCreateView fills
 * the views, and onViewCreated reads both, so it relies on the other two having run first.
 */
class TopCategoriesDialogFragment : DialogFragment() {
    private lateinit var fragmentContainer: ViewGroup
    private lateinit var title: TextView
    private lateinit var categoriesContainer: ViewGroup
    private lateinit var resetButton: ViewGroup
    private lateinit var acceptButton: ViewGroup
    /**
     * Every category offered in the grid, in display order.
     */
    private lateinit var allCategories: ArrayList<TopCategoriesCardItem>
    /**
     * Selection as it stood when the dialog opened; accept compares against it to decide whether
     * anything changed.
     */
    private lateinit var currentSelectedCategories: ArrayList<TopCategoriesCardItem>
    /**
     * Live selection, edited by the item click listeners; lookups use item.id as the key.
     */
    private lateinit var currentSelectedCategoriesMap: HashMap<String,TopCategoriesCardItem>
    private lateinit var inflater: LayoutInflater
    private lateinit var reporter: RedesignAnalyticsReporter
    private lateinit var helper: TopCategoriesCardOperationsHelper
    /**
     * Colour ints stay 0 until onCreate reads them; Bundle.getInt also yields 0 for a missing key.
     */
    private var borderColor: Int = 0
    private var BGColor: Int = 0
    private var tintColor: Int = 0
    private var primaryTextColor: Int = 0
    private var secondaryTextColor: Int = 0
    private var tertiaryTextColor: Int = 0
    private var secondaryTintColor: Int = 0
    private var tertiaryTintColor: Int = 0
    /**
     * Sent back in CardRefreshEvent so the listener knows which card to refresh.
     */
    private var cardPosition: Int = 0
    /**
     * A null or empty value leaves the title text from the layout unchanged.
     */
    private var headerTitle: String? = ""
    private lateinit var resetButtonText: TextView
    private lateinit var acceptButtonText: TextView

    /**
     * Argument keys; each must match between newInstance and onCreate.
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
         * Parameter order differs from storage order (tertiaryTextColor comes after
         * tertiaryTintColor), so callers should pass by name or match positions carefully. Values
         * live in arguments so they are available again when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(allCategories: ArrayList<TopCategoriesCardItem>,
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
        ) =
            TopCategoriesDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_ALL_CATEGORIES, allCategories)
                    putParcelableArrayList(KEY_CURRENT_SELECTED_CATEGORIES, currentSelectedCategories)
                    putInt(KEY_BG_COLOR, backgroundColor)
                    putInt(KEY_BORDER_COLOR, borderColor)
                    putInt(KEY_TINT_COLOR, tintColor)
                    putInt(KEY_PRIMARY_TEXT_COLOR, primaryTextColor)
                    putInt(KEY_SECONDARY_TEXT_COLOR, secondaryTextColor)
                    putInt(KEY_SECONDARY_TINT_COLOR, secondaryTintColor)
                    putInt(KEY_TERTIARY_TINT_COLOR, tertiaryTintColor)
                    putInt(KEY_CARD_POSITION, cardPosition)
                    putInt(KEY_TERTIARY_TEXT_COLOR, tertiaryTextColor)
                    putString(KEY_HEADER_TITLE, headerTitle)
                }
            }
    }

    /**
     * Arguments are read before super.onCreate. If arguments are null, the lateinit fields stay
     * unset and later reads throw UninitializedPropertyAccessException, so the fragment must be
     * created through newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            helper = TopCategoriesCardOperationsHelper(context)
            reporter = RedesignAnalyticsManager
            // Throws if the list was not stored under KEY_ALL_CATEGORIES.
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
            // A non-empty cached selection wins. Otherwise the helper supplies a default set drawn
            // from allCategories with a count of 5.
            currentSelectedCategories = if (TopCategoriesCardOperationsHelper(context).getCachedUserSelectedCategories().size > 0){
                DLog.v(TAG,"Cached category selections available for this user")
                TopCategoriesCardOperationsHelper(context).getCachedUserSelectedCategories()
            }else{
                DLog.v(TAG,"Cached category selections not available for this user, showing default categories")
                TopCategoriesCardOperationsHelper(context).getDefaultNCategories(allCategories,5)
            }
            // Built once here; the click listeners then change only the map, leaving
            // currentSelectedCategories as the baseline.
            currentSelectedCategoriesMap = helper.constructMapFromList(currentSelectedCategories)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window settings are applied before inflation so the dialog shows without a title bar and
        // with a transparent window behind the styled container.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme)

        val view = inflater.inflate(R.layout.top_categories_dialog_fragment, container, false)
        fragmentContainer = view.findViewById(R.id.top_categories_dialog_fragment)
        title = view.findViewById(R.id.top_categories_dialog_fragment_header)
        title.setTextColor(primaryTextColor)
        // Overrides the layout's title only when a non-empty header was passed.
        if (headerTitle.isNullOrEmpty().not()){
            title.text = headerTitle
        }
        categoriesContainer = view.findViewById(R.id.top_categories_dialog_fragment_categories_container)
        resetButton = view.findViewById(R.id.top_categories_dialog_fragment_default_button)
        acceptButton = view.findViewById(R.id.top_categories_dialog_fragment_accept_button)
        resetButtonText = view.findViewById(R.id.top_categories_dialog_fragment_default_button_text)
        acceptButtonText = view.findViewById(R.id.top_categories_dialog_fragment_accept_button_text)
        // Kept so onViewCreated can inflate one item view per category.
        this.inflater = inflater
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same styled-rectangle helper is used for the container, both buttons and each
        // selected or unselected icon.
        fragmentContainer.background = GradientDrawable().getStyledRectangleDrawable(BGColor, borderColor,2,0)
        title.setTextColor(primaryTextColor)
        // Clears earlier children so a recreated view does not duplicate rows.
        categoriesContainer.removeAllViews()
        var currentStack: LinearLayout? = null
        // Categories are laid out in horizontal rows of five
        allCategories.forEachIndexed { index,item ->
            if (index%5==0){
                currentStack = LinearLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = UiUtils.dpToPixels(10)
                    }
                    orientation = LinearLayout.HORIZONTAL
                }
                categoriesContainer.addView(currentStack)
            }
            val categoryView = inflater.inflate(R.layout.card_f6_category_item,categoriesContainer,false) as ConstraintLayout
            val icon: ImageView = categoryView.findViewById(R.id.card_top_5_menu_item_icon)
            val name: AutoResizeTextView = categoryView.findViewById(R.id.card_top_5_menu_item_name)
            name.text = item.title
            // A blank URL skips loading and leaves the icon as inflated.
            if (item.imageURL.isNotBlank()){
                Picasso.get().load(item.imageURL.trim()).into(icon)
            }
            // The tag holds the Boolean selected state that the click listener reads. Selected
            // items use tintColor text and an icon tinted BGColor on a tintColor background;
            // unselected items use primaryTextColor on borderColor.
            if (currentSelectedCategoriesMap.containsKey(item.id)) {
                name.setTextColor(tintColor)
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(BGColor))
                icon.background = GradientDrawable().getStyledRectangleDrawable(tintColor,tintColor,0,50)
                categoryView.tag = true
            } else {
                name.setTextColor(primaryTextColor)
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(primaryTextColor))
                icon.background = GradientDrawable().getStyledRectangleDrawable(borderColor,borderColor, 0,50)
                categoryView.tag = false
            }

            // Toggles the item. Deselecting is always allowed, but selecting only happens while
            // fewer than five are chosen. For example, with 5 already in the map, a sixth tap
            // shows the alert and changes nothing.
            categoryView.setOnClickListener {
                if (categoryView.tag as Boolean){
                    name.setTextColor(primaryTextColor)
                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(primaryTextColor))
                    icon.background = GradientDrawable().getStyledRectangleDrawable(borderColor,borderColor, 0,50)
                    categoryView.tag = false
                    // Removed by id, matching the key used by containsKey above.
                    currentSelectedCategoriesMap.remove(item.id)
                }else{
                    if (currentSelectedCategoriesMap.size<5){
                        name.setTextColor(tintColor)
                        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(BGColor))
                        icon.background = GradientDrawable().getStyledRectangleDrawable(tintColor,tintColor,0,50)
                        categoryView.tag = true
                        currentSelectedCategoriesMap[item.id]=item
                    }else{
                        AlertDialog.Builder(context)
                            .setMessage("You have already selected five items. Please remove one first.")
                            .setPositiveButton("OK"){ dialog,_ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            }
            // currentStack is never null here, because index 0 always creates the first row.
            currentStack?.addView(categoryView)
        }

        resetButtonText.setTextColor(secondaryTextColor)
        // BGColor is used so the text contrasts with the tintColor fill set on the accept button
        // below.
        acceptButtonText.setTextColor(BGColor)

        // Compares the live selection with the opening snapshot by id only. Nothing is cached,
        // reported or refreshed if they match, and the dialog is dismissed either way.
        acceptButton.setOnClickListener {
            // Values come out in HashMap iteration order, not in the order the user tapped them.
            val currentStateOfCategories = ArrayList(currentSelectedCategoriesMap.values)
            val unchanged = helper.areEqual(currentSelectedCategories, currentStateOfCategories) { first: TopCategoriesCardItem, second: TopCategoriesCardItem ->
                first.id == second.id
            }
            if (!unchanged){
                // An empty selection is not stored; the default set is reported and cached
                // instead.
                if (currentStateOfCategories.size>0){
                    reporter.reportCurrSelectedCategories(currentStateOfCategories,Config.APP_ID)
                    helper.cacheUserSelectedCategories(currentStateOfCategories)
                }else{
                    reporter.reportCurrSelectedCategories(helper.getDefaultNCategories(allCategories,5),Config.APP_ID)
                    helper.cacheUserSelectedCategories(helper.getDefaultNCategories(allCategories,5))
                }
                // Posted only after the cache is written, so a subscriber refreshing the card
                // reads the new selection.
                RxBus.getInstance().post(CardRefreshEvent(cardPosition))
            }
            dismiss()
        }

        // Compares the default set with the live selection, not with the cached one. Only when
        // they differ are the defaults reported, cached and a refresh posted; the dialog closes
        // either way.
        resetButton.setOnClickListener {
            val currentStateOfCategories = ArrayList(currentSelectedCategoriesMap.values)
            val alreadyDefault = helper.areEqual(helper.getDefaultNCategories(allCategories,5), currentStateOfCategories) { first: TopCategoriesCardItem, second: TopCategoriesCardItem ->
                first.id == second.id
            }
            if (!alreadyDefault){
                reporter.reportCurrSelectedCategories(helper.getDefaultNCategories(allCategories,5),Config.APP_ID)
                helper.cacheUserSelectedCategories(helper.getDefaultNCategories(allCategories,5))
                RxBus.getInstance().post(CardRefreshEvent(cardPosition))
            }
            dismiss()
        }

        // Reset is outlined with a border, while accept gets a solid tintColor fill.
        resetButton.background = GradientDrawable().getStyledRectangleDrawable(BGColor,borderColor,2,0)
        acceptButton.background = GradientDrawable().getStyledRectangleDrawable(tintColor,tintColor,0,0)
    }
}
