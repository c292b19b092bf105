/*
 * Shows the detail screen for one loyalty reward. The screen handles either a reward the user can
 * still redeem or one already redeemed. onCreate reads the intent extras and picks a source in
 * order: a reward id fetched through LoyaltyRequestUtil in a MainScope coroutine, then a
 * serialized Reward, then a serialized RedeemedReward. For an available reward, the
 * pickup-location radio buttons and the quantity buttons write mPickupLocation and mQuantity.
 * launchRewardRedeemFlow reads those two values to build a RewardRedeemRequest, and after the user
 * confirms, a successful redeem redraws the screen through setupRedeemedRewardView. The claim,
 * transfer, retract and accept buttons of a redeemed reward start RewardOperationsActivity, and
 * onActivityResult redraws the screen with the returned object or finishes.
 */
package com.belravel.loyalty.rewards

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.android.util.Popup
import com.belravel.common.android.util.YCUrl
import com.belravel.loyalty.getAmountByLocale
import com.belravel.loyalty.showCustomDialog
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.model.rewards.RewardExtraData
import com.belravel.loyalty.model.rewards.RewardRedeemRequest
import com.belravel.loyalty.model.rewards.RewardRedeemResponse
import com.belravel.loyalty.model.rewards.UserInfo
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nba.mobile.home.cards.ui.RoundedCardImageView
import com.belravel.nfl.bears.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The CoroutineScope is delegated to MainScope, so every launch block runs on the main thread and
 * may touch views directly. onDestroy cancels the scope, which cancels any load or redeem
 * coroutine still running when the screen goes away.
 */
class RewardDetailActivity : YinzMenuActivity(), CoroutineScope by MainScope() {

    // UI
    private lateinit var mImageView : RoundedCardImageView
    /**
     * The overlay and its label appear only when a redeemed reward is explicitly not claimable,
     * above the image dimmed to 0.2 alpha.
     */
    private lateinit var mImageOverlay : View
    private lateinit var mImageLabel : TextView
    private lateinit var mDetailContainer : ViewGroup
    private lateinit var mDescriptionView : TextView
    private lateinit var mAmountView : TextView
    private lateinit var mTitleView : TextView
    /**
     * Holds the last-redemption date or message detail for an available reward, and the transfer
     * details for a redeemed one.
     */
    private lateinit var mExtraInfoView : TextView

    /**
     * Holds one radio button per pickup location; the checked one is read into mPickupLocation
     * only when redeem is pressed.
     */
    private lateinit var mFilterContainer : ViewGroup
    private lateinit var mFilterTitle : TextView
    private lateinit var mFilterGroup : RadioGroup

    /**
     * Holds up to four numbered quantity buttons and a "+" button. mSelectorGroup is a plain
     * ViewGroup, so addSelectorButtons enforces single selection by hand.
     */
    private lateinit var mSelectorContainer: ViewGroup
    private lateinit var mSelectorTitle : TextView
    private lateinit var mSelectorGroup: ViewGroup

    private lateinit var mTermsContainer : ViewGroup
    /**
     * Renders the terms HTML. When terms exist, mTermsCheckbox must be checked before the redeem
     * button gets a working click listener.
     */
    private lateinit var mTermsLabel : WebView
    private lateinit var mTermsCheckbox : CheckBox

    /**
     * Button 1 is used only for claiming a redeemed reward. Button 2 is redeem on an available
     * reward and transfer, retract or accept on a redeemed one.
     */
    private lateinit var mButtonContainer : ViewGroup
    private lateinit var mButton1Layout : ViewGroup
    private lateinit var mButton1Label: TextView
    private lateinit var mButton1Icon : ImageView
    private lateinit var mButton2Layout : ViewGroup
    private lateinit var mButton2Label: TextView
    private lateinit var mButton2Icon : ImageView

    /**
     * Filled only by setupRedeemedRewardView, with the pickup location. Its instructions view is
     * shown or hidden separately.
     */
    private lateinit var mExtraDetailContainer : ViewGroup
    private lateinit var mLocationLabel : TextView
    private lateinit var mLocationView : TextView
    private lateinit var mInstructionsView : TextView

    // VALUES
    private var titleText : String = ""
    /**
     * Both analytics strings stay empty unless the intent carries non-blank extras. They are
     * reported through the analytics getters and forwarded to every RewardOperationsActivity
     * intent.
     */
    private var mAnalyticsMajorResource = ""
    private var mAnalyticsMinorResource = ""
    /**
     * Last price text shown: a locale-formatted currency amount or "<points> <label>".
     * launchRewardRedeemFlow overwrites it with the quantity total when it builds its own
     * confirmation message.
     */
    private var mPriceFullText = ""
    /**
     * Written only from the checked radio button at redeem time and never cleared, so a location
     * picked on an earlier attempt stays set.
     */
    private var mPickupLocation : String? = null         // Reward pick up location
    /**
     * Zero means no quantity chosen, and launchRewardRedeemFlow refuses to continue with zero. The
     * value is set by a numbered button, by the custom-quantity dialog, or to 1 when at most one
     * item may be redeemed per transaction.
     */
    private var mQuantity = 0        // Reward quantity


    /**
     * Both getters hand the base menu activity whatever onCreate stored, an empty string when no
     * extra was given.
     */
    override fun getAnalyticsMajorString(): String {
        return mAnalyticsMajorResource
    }

    override fun getAnalyticsMinorString(): String {
        return mAnalyticsMinorResource
    }

    /**
     * Order matters here. titleText must be set before the title bar is filled, and inflateViews
     * must run after setContentView but before any setup method, because every view field is
     * lateinit and reading one earlier throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing, null or empty title extra falls back to the default title resource; the
        // non-null assertion is reached only when the extra is non-empty.
        titleText        = if (intent
                .getStringExtra(ACTIVITY_TITLE)
                .isNullOrEmpty()
        ) getString(R.string.reward_description_title) else intent.getStringExtra(ACTIVITY_TITLE)!!

        // Whitespace-only analytics extras are ignored, leaving the empty default.
        if (intent.hasExtra(ANALYTICS_MAJOR) && !intent.getStringExtra(ANALYTICS_MAJOR).isNullOrBlank()) {
            mAnalyticsMajorResource = intent.getStringExtra(ANALYTICS_MAJOR).toString()
        }

        if (intent.hasExtra(ANALYTICS_MINOR) && !intent.getStringExtra(ANALYTICS_MINOR).isNullOrBlank()) {
            mAnalyticsMinorResource = intent.getStringExtra(ANALYTICS_MINOR).toString()
        }

        // A missing, null or blank id all become "", which later means no remote load.
        val rewardId = if (!intent.hasExtra(REWARD_ID)) "" else if(intent.getStringExtra(REWARD_ID).isNullOrBlank()) "" else intent.getStringExtra(REWARD_ID).toString()
        // REWARD_ITEM and REDEEMED_REWARD are read only when their key is present and are cast
        // straight to their model types.
        val rewardItem = if (!intent.hasExtra(REWARD_ITEM)) null else intent.getSerializableExtra(REWARD_ITEM) as Reward
        val redeemedRewardItem = if (!intent.hasExtra(REDEEMED_REWARD)) null else intent.getSerializableExtra(REDEEMED_REWARD) as RedeemedReward
        val sponsorLogoImage = if (!intent.hasExtra(SPONSOR_LOGO)) "" else if(intent.getStringExtra(SPONSOR_LOGO).isNullOrBlank()) "" else intent.getStringExtra(
            SPONSOR_LOGO
        ).toString()

        setContentView(R.layout.activity_loyalty_reward_description)

        // With a sponsor logo, setupSponsorIcon fills the title bar and adds the server-loaded
        // right icon; otherwise the overridden populateTitlebar runs. Both end by applying
        // titleText.
        if (sponsorLogoImage.isNotEmpty()) setupSponsorIcon(sponsorLogoImage) else populateTitlebar()
        inflateViews()
        // The spinner is shown before a source is chosen; each setup method and each error path
        // hides it again.
        postShowSpinner()

        // The remote id wins over local objects, and a local Reward wins over a RedeemedReward.
        // For example, an intent from buildIntent carries only REWARD_ID, so the reward is
        // fetched; an intent with both REWARD_ITEM and REDEEMED_REWARD shows the Reward.
        if (rewardId.isNotEmpty())  getRewardObject(rewardId) // get reward from service
        else rewardItem?.let { setupAvailableRewardView(rewardItem) }// show locally projected Reward object.
            ?: redeemedRewardItem?.let { setupRedeemedRewardView(redeemedRewardItem) } // show locally projected Redeemed Reward object.
    }

    /**
     * Lets the base class build the title bar, then replaces its title with titleText.
     */
    override fun populateTitlebar() {
        super.populateTitlebar()
        this.setTitle(titleText)
    }

    /**
     * The icon gets an empty click listener, so it only displays. The base populateTitlebar is
     * called directly rather than the override, so the title is applied here instead.
     */
    fun setupSponsorIcon(imageUrl : String) {

        titlebar.setRightIconButtonFromServer(imageUrl, View.OnClickListener { })
        super.populateTitlebar()
        this.setTitle(titleText)
    }

    /**
     * Binds every lateinit view field to the layout set in onCreate. Each id must exist in
     * activity_loyalty_reward_description for the casts to hold.
     */
    private fun inflateViews() {
        this.mImageView = findViewById(R.id.loyalty_reward_image)
        this.mImageOverlay = findViewById(R.id.loyalty_reward_image_overlay)
        this.mImageLabel = findViewById(R.id.loyalty_reward_image_label)
        this.mDetailContainer = findViewById(R.id.loyalty_reward_detail_container)
        this.mAmountView = findViewById(R.id.loyalty_reward_item_price)
        this.mTitleView = findViewById(R.id.loyalty_reward_item_title)
        this.mDescriptionView = findViewById(R.id.loyalty_reward_item_description)
        this.mExtraInfoView = findViewById(R.id.loyalty_reward_extra_info_view)

        this.mFilterContainer = findViewById(R.id.loyalty_reward_filter_container)
        this.mFilterTitle = findViewById(R.id.loyalty_reward_item_filter_title)
        this.mFilterGroup = findViewById(R.id.loyalty_reward_item_filter_category)

        this.mSelectorContainer = findViewById(R.id.loyalty_reward_selector_container)
        this.mSelectorTitle = findViewById(R.id.loyalty_reward_item_selector_title)
        this.mSelectorGroup = findViewById(R.id.loyalty_reward_item_selector_category)

        this.mTermsContainer = findViewById(R.id.loyalty_reward_terms_container)
        this.mTermsCheckbox = findViewById(R.id.terms_checkbox)
        this.mTermsLabel = findViewById(R.id.terms_label)

        this.mButtonContainer = findViewById(R.id.loyalty_reward_button_container)
        this.mButton1Layout = findViewById(R.id.loyalty_reward_item_button1)
        this.mButton1Label = findViewById(R.id.loyalty_reward_button1_label)
        this.mButton1Icon = findViewById(R.id.loyalty_reward_button1_image)
        this.mButton2Layout = findViewById(R.id.loyalty_reward_item_button2)
        this.mButton2Label = findViewById(R.id.loyalty_reward_button2_label)
        this.mButton2Icon = findViewById(R.id.loyalty_reward_button2_image)

        this.mExtraDetailContainer = findViewById(R.id.loyalty_reward_additional_detail_container)
        this.mLocationLabel = findViewById(R.id.loyalty_reward_location_label)
        this.mLocationView = findViewById(R.id.loyalty_reward_location)
        this.mInstructionsView = findViewById(R.id.loyalty_reward_instructions)
    }

    /**
     * The load runs in MainScope.
     */
    private fun getRewardObject(rewardId : String) {
        // The result is handled inside loadRewardObject on the main thread; nothing is returned to
        // onCreate.
        launch {
            loadRewardObject(rewardId)
        }
    }

    /**
     * A Reward response fills the screen. Any other non-null response is treated as a
     * LoyaltyAPIError and shown in a popup whose button simply cancels it.
     */
    private suspend fun loadRewardObject(id: String) {
        val response = LoyaltyRequestUtil.getReward(id)
        if (response != null) {
            if (response is Reward) setupAvailableRewardView(response)
            else {
                postHideSpinner()

                val error = response as LoyaltyAPIError
                Popup.popup(this, { dialog, _ -> dialog.cancel() }, error.mTitle, error.mMessage)
            }
        }
    }

    /**
     * Entered from onCreate with a local Reward or from loadRewardObject with a fetched one. Each
     * section shows or hides its own views, so the final look depends only on this reward's
     * fields.
     */
    fun setupAvailableRewardView(reward : Reward) {
        postHideSpinner()

        // GET REWARD EXTRA DATA - IMAGE, TITLE, DESCRIPTION
        val presentation : RewardExtraData? = reward.getExtraData(reward.extraDataJSONString)

        // IMAGE
        if (!presentation?.imageURL.isNullOrEmpty()) {
            // The URL is loaded only when non-empty and is trimmed first; otherwise the layout's
            // own image stays.
            Picasso.get()
                .load(presentation?.imageURL!!.trim())
                .into(mImageView.imageView)
        }
        // T&Cs
        if (reward.redeemable == true && !presentation?.terms.isNullOrEmpty()) {
            // Terms appear only for a redeemable reward that has terms text. The text is fed to
            // the WebView as HTML with a 14-unit default font.
            show(mTermsContainer)
            mTermsLabel.settings.defaultFontSize = 14
            mTermsLabel.loadData(presentation!!.terms!!, "text/html", "utf-8") // Load html data into WebView.
        } else hide(mTermsContainer)

        // MAIN DESCRIPTION
        show(mDetailContainer)
        // When the extra data is missing, title and description receive null and show as empty.
        mTitleView.text = presentation?.title
        mDescriptionView.text = presentation?.description

        // PRICING/CURRENCY
        if (!reward.paymentMethod.isNullOrEmpty() && reward.paymentMethod.equals(reward.CURRENCY_PAYMENT_METHOD, true)) {
            // The currency branch is chosen when paymentMethod matches
            // reward.CURRENCY_PAYMENT_METHOD ignoring case. The amount text comes from
            // getAmountByLocale with the reward's price and currency code.
            mPriceFullText = getAmountByLocale(reward.price, reward.currencyCode)
            mAmountView.text = mPriceFullText

            // CTA Button label
            mButton2Label.text = if (reward.buttonLabel.isNullOrEmpty()) getString(R.string.redeem_button_label) else {
                reward.buttonLabel
            }

            // CTA Button visuals
            if (!presentation?.terms.isNullOrEmpty()) {
                // With terms, the button starts in the unselected look and gets no click listener
                // here; only checking the box attaches an action. Devices at JELLY_BEAN or later
                // use the background property, and older ones use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background)
                } else {
                    mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background))
                }

                // Checking the box gives the button the selected look and attaches the action.
                // Unchecking restores the unselected look and replaces the listener with an empty
                // one, so later clicks do nothing. The lambda reads buttonView.isChecked, which
                // holds the same value as isChecked.
                mTermsCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_selected_background)
                        } else {
                            mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_selected_background))
                        }

                        // Currency rewards route to launchRewardPurchaseFlow, not to the points
                        // redeem flow.
                        mButton2Layout.setOnClickListener {
                            // CASH CHECKOUT FLOW
                            launchRewardPurchaseFlow(reward)
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background)
                        } else {
                            mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background))
                        }
                        // Do not allow Checkout if user has not agreed to terms and conditions
                        mButton2Layout.setOnClickListener{}
                    }
                }
            } else {
                // Without terms, the action is attached at once and no checkbox gating applies.
                mButton2Layout.setOnClickListener {
                    // CASH CHECKOUT FLOW
                    launchRewardPurchaseFlow(reward)
                }
            }
        } else {
            // Points pricing: a reward worth 500 points shows "500 " followed by the points label
            // resource.
            mPriceFullText = "${reward.points} " + getString(R.string.loyalty_points_label)
            mAmountView.text = mPriceFullText

            // CTA Button label
            mButton2Label.text = if (reward.buttonLabel.isNullOrEmpty()) getString(R.string.redeem_button_label) else reward.buttonLabel

            // CTA Button visuals
            if (!presentation?.terms.isNullOrEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background)
                } else {
                    mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background))
                }

                // Same gating as the currency branch, but the action attached is
                // launchRewardRedeemFlow.
                mTermsCheckbox.setOnCheckedChangeListener{ buttonView, isChecked ->
                    if (buttonView.isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_selected_background)
                        } else {
                            mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_selected_background))
                        }

                        mButton2Layout.setOnClickListener {
                            // REWARD REDEEMABLE FLOW
                            launchRewardRedeemFlow(reward)
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mButton2Layout.background = ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background)
                        } else {
                            mButton2Layout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loyalty_button_unselected_background))
                        }
                        // Do not allow Checkout if user has not agreed to terms and conditions
                        mButton2Layout.setOnClickListener{}
                    }
                }
            } else {
                // Without terms, the redeem flow is attached directly.
                mButton2Layout.setOnClickListener {
                    // REWARD REDEEMABLE FLOW
                    launchRewardRedeemFlow(reward)
                }
            }
        }

        // ADDITIONAL INFO?
        if (reward.lastRedemptionTimestamp != null) {
            // A last-redemption timestamp takes precedence over messageDetail. The timestamp is
            // formatted as month/day by DateFormatter, so a reward with both shows only the date
            // line.
            show(mExtraInfoView)
            val redemptionTime = DateFormatter.formatUnixTimestamp(reward.lastRedemptionTimestamp, "MM/dd")
            mExtraInfoView.text = "You redeemed this benefit on $redemptionTime"
        } else {
            // Without a timestamp, messageDetail is shown if present; otherwise the info view is
            // hidden.
            if (!reward.messageDetail.isNullOrEmpty()){
                show(mExtraInfoView)
                mExtraInfoView.text = reward.messageDetail
            } else hide(mExtraInfoView)
        }

        // ACTION/CTAs
        if (reward.redeemable == true) {
            // For a redeemable reward, only button 2 is shown in the container. A non-redeemable
            // reward hides the whole container, and its terms were already hidden above.
            mTermsCheckbox.isClickable = true
            show(mButtonContainer)
            hide(mButton1Layout)
            show(mButton2Layout)

            // Pickup location options
            if (!reward.redemptionMethod.isNullOrEmpty() && reward.redemptionMethod == "pickup") {
                // Only the exact, case-sensitive method "pickup" adds location choices, taken from
                // the extra data's locations.
                addFilterButtons(presentation?.locations)
            }

            // Add Qty selection
            if (reward.maxRedemptionPerTrans != null && reward.maxRedemptionPerTrans!! > 1) {
                // maxRedemptionPerTrans decides the quantity input. A value of 3 builds buttons 1
                // to 3, and 1 sets mQuantity to 1 with no selector. A null or smaller value leaves
                // mQuantity at 0, so the redeem flow stops with "Please select the quantity".
                addSelectorButtons(reward.maxRedemptionPerTrans)
            } else if (reward.maxRedemptionPerTrans != null && reward.maxRedemptionPerTrans!! == 1L) {mQuantity = 1}
        } else hide(mButtonContainer)
    }

    /**
     * Builds one RadioButton per location string, each with the activity as its click listener. A
     * null list leaves the container shown but empty.
     */
    private fun addFilterButtons(values: List<String>?) {
        values?.isNotEmpty()

        show (mFilterContainer)
        // Clearing first keeps a repeated setup from stacking duplicate buttons.
        mFilterGroup.removeAllViews()

        values?.let {
            for (value in values) {
                val button = RadioButton(this)

                // Distinct ids let the RadioGroup keep a single button checked and make
                // checkedRadioButtonId usable in launchRewardRedeemFlow.
                button.id = View.generateViewId()
                button.text = value
                button.setOnClickListener(this)
                mFilterGroup.addView(button)
            }
        }
    }

    /**
     * oldView is captured by every button's listener and tracks the currently selected button, so
     * a new selection can deselect the old one. Example: a maximum of 3 gives buttons 1, 2, 3; a
     * maximum of 7 gives 1 to 4, then "+" at index 5, and the loop stops.
     */
    private fun addSelectorButtons(maxQuantity : Long?) {
        show (mSelectorContainer)
        mSelectorGroup.removeAllViews()

        var oldView : Button? = null
        maxQuantity?.let {

            // The range is over Long because the maximum is a Long; each pass adds one 50dp square
            // button.
            for (index in 1..maxQuantity) {
                // AT MOST FOUR NUMBER BUTTONS, THEN A CUSTOM-QUANTITY BUTTON

                if (index > 4) {
                    // The fifth position becomes a "+" button with the "Add" tag in place of any
                    // further numbers.
                    val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(UiUtils.dpToPixels(50), UiUtils.dpToPixels(50))
                    val button = inflate.inflate(R.layout.loyalty_circular_button, null) as Button
                    button.text = "+"
                    button.tag = "Add"
                    button.isSelected = false
                    params.gravity = Gravity.CENTER
                    params.setMargins(10,0,10,0)
                    mSelectorGroup.addView(button, params)

                    // Clicking "+" opens the custom-quantity dialog, which sets mQuantity and the
                    // button text on a valid entry, and marks "+" as the selected button.
                    button.setOnClickListener {
                        // CUSTOM QTY
                        launchAddItemPopup(maxQuantity, button)

                        // Selection swap: the clicked button takes the secondary text color and
                        // the previous one reverts to the tint color. Clicking the already
                        // selected button changes nothing.
                        if (!button.isSelected) {
                            button.isSelected = true
                            oldView?.isSelected = false
                            oldView?.setTextColor(ContextCompat.getColor(this, R.color.loyalty_button_tint))
                                    button.setTextColor(ContextCompat.getColor(this, R.color.loyalty_secondary_text_color))
                            oldView = button
                        }
                    }
                    // Ends the loop so no numbered buttons follow "+".
                    break
                } else {
                    val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(UiUtils.dpToPixels(50), UiUtils.dpToPixels(50))
                    val button = inflate.inflate(R.layout.loyalty_circular_button, // Custom component XML
                        null
                    ) as Button
                    // The text is what a click turns back into mQuantity, so the text and the
                    // index must stay the same.
                    button.text = index.toString()
                    button.tag = index.toString()
                    button.isSelected = false

                    button.setOnClickListener {
                        if (!button.isSelected) {
                            button.isSelected = true
                            oldView?.isSelected = false
                            oldView?.setTextColor(ContextCompat.getColor(this, R.color.loyalty_button_tint))
                                    button.setTextColor(ContextCompat.getColor(this, R.color.loyalty_secondary_text_color))
                            oldView = button
                        }
                        // Runs on every click, including a click on the already selected button.
                        mQuantity = button.text.toString().toInt()
                    }

                    // setMargins takes pixels, so the 10 side margins are not scaled like the 50dp
                    // size.
                    params.gravity = Gravity.CENTER
                    params.setMargins(10,0,10,0)
                    mSelectorGroup.addView(button, params)
                }
            }
        }
    }

    /**
     * Builds a dialog where the user types a quantity from 1 to maxItems. A valid confirm sets
     * mQuantity and shows the number on the "+" button.
     */
    private fun launchAddItemPopup(maxItems : Long?, button : Button) : String { // DIALOG FOR ENTERING A CUSTOM QUANTITY
        val addItemDialogBuilder = AlertDialog.Builder(this)
        val customAddItemView: View = inflate.inflate(R.layout.reward_add_item_dialog, null)

        val dialogCancelButton: TextView = customAddItemView.findViewById(R.id.dialog_button1_label)
        val dialogConfirmButton: TextView = customAddItemView.findViewById(R.id.dialog_button2_label)
        val inputField : EditText = customAddItemView.findViewById(R.id.custom_dialog_add_input)
        val errorField : TextView = customAddItemView.findViewById(R.id.dialog_validate_add)
        var valueSelected = "+"

        addItemDialogBuilder.setView(customAddItemView)
        addItemDialogBuilder.setCancelable(true)
        // The dialog is created before the listeners are attached, because both buttons dismiss
        // this instance.
        val addItemDialog = addItemDialogBuilder.create()

        dialogCancelButton.visibility = View.VISIBLE
        dialogConfirmButton.visibility = View.VISIBLE
        dialogCancelButton.setOnClickListener {addItemDialog.dismiss()} // CANCEL BUTTON
        dialogConfirmButton.setOnClickListener {
            // The error is shown for empty input, a null maximum, or a number outside 1 to
            // maxItems. With a maximum of 7, "8" shows "Enter a number between 1 - 7."; "3" sets
            // mQuantity to 3, relabels the button "3" and closes the dialog.
            if (inputField.text.isNullOrEmpty() || maxItems == null || !((inputField.text.toString()).toLong() > 0 && (inputField.text.toString()).toLong() <= maxItems)) {
                errorField.text = "Enter a number between 1 - $maxItems."
                show(errorField)
            } else {
                hide(errorField)
                // The text already passed the Long range check, so a value up to maxItems is
                // converted to Int here.
                mQuantity = inputField.text.toString().toInt()
                valueSelected = inputField.text.toString()
                button.text = valueSelected
                addItemDialog.dismiss()
            }
        }

        // DISPLAY ADD ITEM DIALOG
        addItemDialog.show()

        return valueSelected
    }

    // REDEMTION WITHOUT CASH
    private fun launchRewardRedeemFlow(reward : Reward) {
        // Validates the current selections, builds the request, then asks for confirmation before
        // anything is sent.
        var message = ""

        // -1 means no location is checked, and mPickupLocation then keeps its earlier value.
        // Otherwise the checked id is resolved to its child index and back to the RadioButton,
        // whose text becomes the location.
        if (mFilterGroup.checkedRadioButtonId != -1) {
            val id = mFilterGroup.checkedRadioButtonId
            val radioButton: View = mFilterGroup.findViewById(id)
            val index = mFilterGroup.indexOfChild(radioButton)
            val btn = mFilterGroup.getChildAt(index) as RadioButton
            mPickupLocation = btn.text as String
        }

        // A pickup reward needs both a location and a quantity before it can continue.
        if (!reward.redemptionMethod.isNullOrEmpty() && reward.redemptionMethod == "pickup") {
            if (mPickupLocation.isNullOrEmpty() || mQuantity == 0){
                showCustomDialog(this, inflate, "Error", "Please select location and/or quantity", getString(R.string.dialog_close_label), null, null, null)
                return
            }
        }
        // Every reward, pickup or not, needs a nonzero quantity.
        if (mQuantity == 0) {
            showCustomDialog(this, inflate, "Error", "Please select the quantity", getString(R.string.dialog_close_label), null, null, null)
            return
        }

        // User has selected sufficient values - launch request object
        val rewardRedeemRequestObject = RewardRedeemRequest()
            // The request carries the reward id, a new UserInfo, the chosen quantity and the
            // pickup location. The location is null when none was ever selected.
            rewardRedeemRequestObject.id = reward.id
            rewardRedeemRequestObject.userInfo = UserInfo()
            rewardRedeemRequestObject.quantity = mQuantity
            rewardRedeemRequestObject.pickupLocation = mPickupLocation

        // HARDCODED PRESENTATION
        if (!reward.category.isNullOrEmpty() && reward.category.equals("SWEEPSTAKES")) {
            // Only the exact category "SWEEPSTAKES" gets the enter message; all others get the
            // redeem message resource.
            message = getString(R.string.reward_enter_message)
        } else message = getString(R.string.reward_redeem_message)

        val title = getString(R.string.redeem_dialog_title)
        if (title.isEmpty() && !reward.buttonLabel.isNullOrEmpty()) {
            reward.buttonLabel!!
        }

        // Reached only when the chosen message resource is empty. The total is points times
        // quantity: 250 points with quantity 3 gives "750 <points label>". Quantity is always
        // nonzero here because of the check above.
        if (message.isEmpty()) {
            mPriceFullText = if (mQuantity != 0) {
                "${reward.points*mQuantity} ${getString(R.string.loyalty_points_label)}"
            } else "${reward.points} ${getString(R.string.loyalty_points_label)}"

            // The pickup wording adds the chosen location to the sentence; both wordings use the
            // extra data title, which may print as null.
            message = if (!reward.redemptionMethod.isNullOrEmpty() && reward.redemptionMethod == "pickup") {
                "You are about to spend $mPriceFullText for a ${reward.extraData?.title} to be picked up at ${mPickupLocation}. You will not be able to edit this information after you’ve submitted. Are you sure you want to redeem this experience?"
            } else {
                "You are about to spend $mPriceFullText for a ${reward.extraData?.title}. You will not be able to edit this information after you’ve submitted. Are you sure you want to redeem this experience?"
            }
        }

        // The cancel label only closes the dialog; the confirm label sends the redeem request.
        showCustomDialog(this, inflate, getString(R.string.redeem_dialog_title), message, getString(R.string.dialog_cancel_label), null, getString(R.string.dialog_confirm_label)) {
            redeemReward(reward.id, rewardRedeemRequestObject)
        }
    }

    private fun redeemReward(id : String, rewardRedeemRequestObject: RewardRedeemRequest) {
        // The spinner is shown before the request starts.
        postShowSpinner()
        // The coroutine runs on the main thread, so redeemRewardAction can update views after the
        // suspend call returns.
        launch {
            redeemRewardAction(id, rewardRedeemRequestObject)
        }
    }

    /**
     * A RewardRedeemResponse is checked for isRedeemed. Any other response goes to the error
     * branch.
     */
    private suspend fun redeemRewardAction(id: String, request: RewardRedeemRequest) {
        val response = LoyaltyRequestUtil.redeemReward(id, request)

        if (response is RewardRedeemResponse) {
            postHideSpinner()

            // A refused redemption shows the server's message in an error dialog and leaves the
            // form as it was.
            if (response.isRedeemed.not())
                showCustomDialog(
                    this,
                    inflate,
                    "Error",
                    response.message,
                    getString(R.string.dialog_close_label),
                    null,
                    "",
                    null
                )
            else {
                // A successful response without a redeemed reward leaves the screen unchanged,
                // apart from the hidden spinner.
                val reward = response.redeemedReward
                if (reward != null) {
                    setupRedeemedRewardView(reward)
                }
            }
        }
        else {
            // Any other response is cast to LoyaltyAPIError.
            val error = response as LoyaltyAPIError
            postHideSpinner()
            // The error's own title and message are shown with a close label.
            showCustomDialog(this, inflate, error.mTitle, error.mMessage, getString(R.string.dialog_close_label), null, null, null)
        }
    }

    // FOR REDEEMED REWARDS!/TRANSACTIONS
    fun setupRedeemedRewardView(redeemedReward : RedeemedReward) {
        // Entered from onCreate, after a successful redeem, and from onActivityResult with an
        // updated object. A null inner reward changes nothing after the spinner is hidden.
        postHideSpinner()

        // GET REWARD OBJECT
        val reward = redeemedReward.reward

        if (reward != null) {
            // Location and quantity choices no longer apply once a reward is redeemed.
            hide (mFilterContainer)
            hide (mSelectorContainer)

            // GET REWARD EXTRA DATA - IMAGE, TITLE AND DESCRIPTION
            val presentation : RewardExtraData? = reward.getExtraData(reward.extraDataJSONString)

            // IMAGE
            if (!presentation?.imageURL.isNullOrEmpty()) {
                // Same image rule as for an available reward: a non-empty, trimmed URL only.
                Picasso.get()
                    .load(presentation?.imageURL!!.trim())
                    .into(mImageView.imageView)
            }

            show(mDetailContainer)
            mTitleView.text = presentation?.title
            mDescriptionView.text = presentation?.description

            // Same price rule as the available view: a currency amount when paymentMethod matches
            // ignoring case, otherwise a points label.
            if (!reward.paymentMethod.isNullOrEmpty() && reward.paymentMethod.equals(reward.CURRENCY_PAYMENT_METHOD, true)) {
                mPriceFullText = getAmountByLocale(reward.price, reward.currencyCode)
                mAmountView.text = mPriceFullText
            } else {
                mPriceFullText = "${reward.points} " + getString(R.string.loyalty_points_label)
                mAmountView.text = mPriceFullText
            }

            // The pickup location block appears only when the redemption recorded one.
            if (!redeemedReward.pickupLocation.isNullOrEmpty()) {
                show(mExtraDetailContainer)
                mLocationLabel.text = getString(R.string.pickup_location_label)
                mLocationView.text = redeemedReward.pickupLocation
            } else {
                hide(mExtraDetailContainer)
            }

            // Only an explicit false dims the image and shows the overlay; a null or true value
            // leaves the image as it is.
            if(redeemedReward.isClaimable == false) {
                mImageView.alpha = 0.2f
                show(mImageOverlay)
                show(mImageLabel)
            }

            // Transfer details replace any earlier extra-info text or hide the view.
            if (!redeemedReward.transferDetails.isNullOrEmpty()) {
                show(mExtraInfoView)
                mExtraInfoView.text = redeemedReward.transferDetails
            } else {
                hide(mExtraInfoView)
            }

            // Instructions come from the inner reward, not from the redemption record.
            if (!reward.instructions.isNullOrEmpty()) {
                mInstructionsView.text = reward.instructions
                show(mInstructionsView)
            } else hide(mInstructionsView)

            // Buttons are set last, after the content they describe.
            setupButtons(redeemedReward)
        }
    }

    /**
     * Button 1 appears only when isClaimable is true. Button 2 takes the first true flag in the
     * order transfer, retract, accept. For example, a reward both transferable and retractable
     * shows only transfer, and one with none of the three flags hides button 2.
     */
    private fun setupButtons(redeemedReward : RedeemedReward) {
        show(mButtonContainer)

        if (redeemedReward.isClaimable == true) {

            show(mButton1Layout)
            // Claim Label

            if (!redeemedReward.reward?.extraData?.claimLabel.isNullOrEmpty()) {
                // A custom claim label from the reward's extra data wins over the default claim
                // string.
                mButton1Label.text = redeemedReward.reward?.extraData?.claimLabel
            } else mButton1Label.text = getString(R.string.claim_label)

            mButton1Layout.setOnClickListener {
                launchClaimFlow(redeemedReward)
            }
        } else hide(mButton1Layout)

        if (redeemedReward.isTransferable == true) {

            show(mButton2Layout)
            show(mButton2Icon)
            mButton2Label.text = getString(R.string.transfer_button_label)
            // Each button 2 variant uses its own icon, tinted with the secondary text color.
            val icon: Drawable? = ContextCompat.getDrawable(mButton2Icon.context, R.drawable.icon_transfer)
            mButton2Icon.setImageDrawable(icon)
            mButton2Icon.setColorFilter(ContextCompat.getColor(this, R.color.loyalty_secondary_text_color));

            mButton2Layout.setOnClickListener {
                launchTransferFlow(redeemedReward)
            }
        } else if (redeemedReward.isRetractable == true) {

            show(mButton2Layout)
            show(mButton2Icon)
            mButton2Label.text = getString(R.string.retract_button_label)
            val icon: Drawable? = ContextCompat.getDrawable(mButton2Icon.context, R.drawable.icon_retract)
            mButton2Icon.setImageDrawable(icon)
            mButton2Icon.setColorFilter(
                    ContextCompat.getColor(
                            this,
                            R.color.loyalty_secondary_text_color
                    )
            );

            mButton2Layout.setOnClickListener {
                launchRetractFlow(redeemedReward)
            }
        } else if (redeemedReward.isAcceptable == true) {

            show(mButton2Layout)
            show(mButton2Icon)
            mButton2Label.text = getString(R.string.accept_button_label)
            val icon: Drawable? = ContextCompat.getDrawable(mButton2Icon.context, R.drawable.icon_ribbon)
            mButton2Icon.setColorFilter(
                    ContextCompat.getColor(
                            this,
                            R.color.loyalty_secondary_text_color
                    )
            );
            mButton2Icon.setImageDrawable(icon)

            mButton2Layout.setOnClickListener {
                launchAcceptFlow(redeemedReward)
            }
        } else hide(mButton2Layout)
    }

    // ACTION CALLS
    private fun launchClaimFlow(redeemedReward: RedeemedReward) {
        // Every operation uses REWARD_REDEMPTION_REQUEST_CODE and forwards the analytics strings,
        // so onActivityResult handles all four the same way.
        startActivityForResult(RewardOperationsActivity.buildClaimIntent(this, redeemedReward, mAnalyticsMajorResource, mAnalyticsMinorResource), REWARD_REDEMPTION_REQUEST_CODE)
    }

    private fun launchTransferFlow(redeemedReward: RedeemedReward) {
        startActivityForResult(RewardOperationsActivity.buildTransferIntent(this, redeemedReward, mAnalyticsMajorResource, mAnalyticsMinorResource), REWARD_REDEMPTION_REQUEST_CODE)
    }

    private fun launchAcceptFlow(redeemedReward: RedeemedReward) {
        startActivityForResult(RewardOperationsActivity.buildAcceptIntent(this, redeemedReward, mAnalyticsMajorResource, mAnalyticsMinorResource), REWARD_REDEMPTION_REQUEST_CODE)
    }

    private fun launchRetractFlow(redeemedReward: RedeemedReward) {
        startActivityForResult(RewardOperationsActivity.buildRetractIntent(this, redeemedReward, mAnalyticsMajorResource, mAnalyticsMinorResource), REWARD_REDEMPTION_REQUEST_CODE)
    }

    /**
     * For redemption results, RESULT_OK with data redraws the screen from the
     * "Updated_Redeemed_Reward_Object" extra, and RESULT_OK without data changes nothing. Any
     * other result code closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REWARD_REDEMPTION_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (data != null) {
                            // New updated object
                            val redeemedRewardUpdated = data.getSerializableExtra("Updated_Redeemed_Reward_Object") as RedeemedReward
                            setupRedeemedRewardView(redeemedRewardUpdated)
                        }
                    }
                    else -> {
                        finish()
                    } // Cancelled
                }
            }

            else -> if (resultCode != REWARD_PURCHASE_REQUEST_CODE) super.onActivityResult(requestCode, resultCode, data)
        }
    }


    private fun launchRewardPurchaseFlow(reward : Reward) {
        // Cash purchases are not handled here.
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown and cancels the MainScope, along with any load or redeem
        // coroutine still active.
        cancel()
    }

    /**
     * The string constants are intent extra keys shared by buildIntent, onCreate and any caller
     * that passes a local Reward or RedeemedReward. The two request codes tag activity results.
     */
    companion object {
        const val REWARD_PURCHASE_REQUEST_CODE = 1145
        const val REWARD_REDEMPTION_REQUEST_CODE = 1045
        const val ACTIVITY_TITLE = "activity title"
        const val REWARD_ID = "reward item id"
        const val REWARD_ITEM = "reward item"
        const val REDEEMED_REWARD = "redeemed reward item"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"
        const val SPONSOR_LOGO = "reward sponsor logo"

        /**
         * Builds an intent from a YCUrl: the id is read ignoring case, and the analytics and title
         * values are read through getQueryParameter. Because no reward object is attached,
         * onCreate fetches the reward by id and treats null or blank values as absent.
         */
        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent {
            val intent = Intent(ctx, RewardDetailActivity::class.java)
            intent.putExtra(REWARD_ID, ycurl.getQueryParameterIgnoreCase("id"))
            intent.putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            intent.putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            intent.putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))
            return intent
        }
    }
}
