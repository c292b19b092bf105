/*
 * Collects a child's first name, last name, date of birth, gender and an optional opt-in
 * acceptance, checks them, and posts them as a sub-account for the waiver passed in the launching
 * intent. onCreate reads the extras, draws a custom title and binds the views, then populate wires
 * the pickers and the submit button only when the waiver carries metadata. On submit, validateData
 * copies the field text into member fields that addChildren sends from a coroutine on the main
 * scope. The reply is shown in a dialog; on success the user moves on to the waivers screen and
 * this one finishes.
 */
package com.belravel.nba.mobile.waivers.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.android.util.Popup
import com.belravel.nba.mobile.util.TextPickerDialogListener
import com.belravel.nba.mobile.waivers.model.account.Account
import com.belravel.nba.mobile.waivers.model.account.AddSubAccountRequest
import com.belravel.nba.mobile.waivers.model.account.AddSubAccountResponse
import com.belravel.nba.mobile.waivers.model.result.WaiversAPIError
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.network.WaiversRequestUtil
import com.belravel.nba.mobile.widget.TextPicker
import com.belravel.nfl.bears.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope runs launched coroutines on the main thread, so the code after the
 * network call can touch views directly; onDestroy cancels the scope so its jobs end with the
 * activity.
 */
class AddSubAccountActivity : YinzMenuActivity(), CoroutineScope by MainScope() {

    companion object {

        @JvmField
        val ACTIVITY_TITLE = "activity title"

        @JvmField
        val WAIVER_ITEM = "waiver item"

        @JvmField
        val ANALYTICS_MAJOR = "analytics major"

        @JvmField
        val ANALYTICS_MINOR = "analytics minor"

        /**
         * The extra keys here are the same ones onCreate reads; the waiver is read back with
         * getSerializableExtra, so both sides must agree on that form.
         */
        @JvmStatic
        fun buildIntent(
            ctx: Context, item: AccountWaiver,
            major: String, minor: String, title: String
        ): Intent {
            val intent = Intent(ctx, AddSubAccountActivity::class.java)
            intent.putExtra(WAIVER_ITEM, item)
            intent.putExtra(ANALYTICS_MAJOR, major)
            intent.putExtra(ANALYTICS_MINOR, minor)
            intent.putExtra(ACTIVITY_TITLE, title)
            return intent
        }
    }

    /**
     * Stays null when the intent has no waiver item, in which case onCreate shows an error popup
     * instead of setting up the form; addChildren later attaches the new account to it.
     */
    var mWaiver: AccountWaiver? = null

    private lateinit var mBackgroundImageView: ImageView
    private lateinit var mDescriptionView: TextView
    private lateinit var mOptInView: ViewGroup
    private lateinit var mSubmitButton: TextView
    private lateinit var mFirstNameView: EditText
    private lateinit var mLastNameView: EditText
    private lateinit var mDOBView: TextView
    private lateinit var mGenderView: TextView

    /**
     * Default used unless the intent supplies a non-blank value, so an extra of "" or "  " keeps
     * "WAIVERS_ADD_SUBACCOUNT".
     */
    private var mAnalyticsMajorResource = "WAIVERS_ADD_SUBACCOUNT"
    private var mAnalyticsMinorResource = ""

    /**
     * Set by validateData on the first failed check and shown by the submit popup.
     */
    private var mErrorMessage: String? = null
    /**
     * These four fields are snapshots taken by validateData; addChildren reads them, so it must
     * only run after a successful validation.
     */
    private var mFirstName: String = ""
    private var mLastName: String = ""
    private var mDOB: String = ""
    private var mGender: String = ""

    /**
     * Holds the opt-in text from the waiver metadata; validateData passes only when every entry
     * here also appears in mSelectedOptIns.
     */
    private val mRequiredOptIns: MutableList<String> = ArrayList()
    private val mSelectedOptIns: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getStringExtra returns null when the extra is absent, which falls through to the default
        // label below.
        title = intent.getStringExtra(ACTIVITY_TITLE)
        if (title == null || title.isEmpty()) {
            title = getString(R.string.add_children_label)
        }

        if (intent.hasExtra(ANALYTICS_MAJOR)) {
            // The value only replaces the default when it has non-whitespace content.
            val analyticsMajor = intent.getStringExtra(ANALYTICS_MAJOR)!!
            if (!analyticsMajor.isBlank()) {
                mAnalyticsMajorResource = analyticsMajor
            }
        }

        if (intent.hasExtra(ANALYTICS_MINOR)) {
            val analyticsMinor = intent.getStringExtra(ANALYTICS_MINOR)!!
            if (!analyticsMinor.isBlank()) {
                mAnalyticsMinorResource = analyticsMinor
            }
        }

        if (intent.hasExtra(WAIVER_ITEM)) {
            mWaiver = intent.getSerializableExtra(WAIVER_ITEM) as AccountWaiver
        }

        // setContentView must come before inflateViews so findViewById finds the layout's views,
        // and setUpTitleBar must run after the title is resolved above.
        setContentView(R.layout.activity_add_subaccount)

        setUpTitleBar()

        inflateViews()

        // Without a waiver no listeners are attached, so the pickers and the submit button do
        // nothing.
        if (mWaiver != null) {
            populate()
        } else {
            Popup.popup(this, { dialog, _ ->
                dialog.cancel()
            }, "Error", "Error setting up the Add Children page")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutine scope so the response handler in addChildren does not run against
        // a destroyed activity.
        cancel()
    }

    /**
     * Remove default title handling since we use a custom one (styling)
     */
    private fun setUpTitleBar() {
        val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        val titleView = TextView(this)
        titleView.textSize = 20f
        titleView.setTextColor(ContextCompat.getColor(this, R.color.primary_text))
        titleView.text = this.title

        titlebar.removeAllViews()
        titlebar.addView(titleView, params)
        // The custom TextView already holds the text, so clearing the activity title only stops
        // the default title from being drawn as well.
        this.title = ""
    }

    private fun inflateViews() {
        mBackgroundImageView = findViewById(com.belravel.nbamoji.R.id.background_image_view)
        mDescriptionView = findViewById(R.id.description_view)
        mOptInView = findViewById(R.id.optin_container)
        mSubmitButton = findViewById(R.id.submit_button)
        mSubmitButton.setTextColor(ContextCompat.getColor(this, R.color.primary_text))
        // Assumes the submit button's background is a GradientDrawable, which is recolored to the
        // team color; any other drawable type fails this cast.
        val roundedBackground = mSubmitButton.background as GradientDrawable
        roundedBackground.setColor(ContextCompat.getColor(this, R.color.team_primary))
        roundedBackground.setStroke(1, ContextCompat.getColor(this, R.color.team_primary))
        mFirstNameView = findViewById(R.id.first_name_input)
        mLastNameView = findViewById(R.id.last_name_input)
        mDOBView = findViewById(R.id.dob_input)
        mGenderView = findViewById(R.id.gender_input)
    }

    private fun populate() {
        // All setup, including the submit handler, depends on the metadata being present; without
        // it the form stays inert.
        mWaiver?.waiver?.metaData?.let { metaData ->

            val imageUrl = metaData.imageUrl
            if (!imageUrl.isNullOrEmpty()) {
                mBackgroundImageView.show()
                // The URL is trimmed so leading or trailing whitespace from the metadata does not
                // break the load.
                Picasso.get().load(imageUrl.trim()).into(mBackgroundImageView)
            } else {
                mBackgroundImageView.hide()
            }

            val description = metaData.description
            if (!description.isNullOrEmpty()) {
                mDescriptionView.show()
                mDescriptionView.text = description
            } else {
                mDescriptionView.hide()
            }

            val optIn = metaData.optIn
            if (optIn != null) {
                populateOptIn(optIn)
            }

            setDatePicker()
            setGenderDropDown()

            mSubmitButton.setOnClickListener {
                if(validateData()) {
                    addChildren()
                } else {
                    Popup.popup(this, { dialog, _ ->
                        dialog.cancel()
                    }, "Error", mErrorMessage)
                }
            }
        }
    }

    /**
     * Each tap builds a fresh Calendar, so the dialog always opens on today rather than on the
     * previously chosen date.
     */
    private fun setDatePicker() {
        mDOBView.setOnClickListener {
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    calendar[year, monthOfYear, dayOfMonth, 0, 0] = 0
                    try {
                        mDOBView.text = DateFormatter.formatDate(calendar.time, SimpleDateFormat("MM/dd/yyyy"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )

            datePickerDialog.setOnCancelListener {
                // Because cancelling never changes the calendar, this logs today's values, not a
                // picked date.
                DLog.v(
                    "Waivers",
                    "Date picker CANCELED with date: year: " + calendar[Calendar.YEAR] + " month: " + calendar[Calendar.MONTH] + " day: " + calendar[Calendar.DAY_OF_MONTH]
                )
            }

            datePickerDialog.show()
        }
    }

    private fun setGenderDropDown() {
        // A fixed list, so the isNotEmpty check below always passes here.
        val genders = mutableListOf<String>("Male", "Female", "Other", "Prefer not to say")
        val pickerListener = object : TextPickerDialogListener {
            override fun onSelection(value: String) {
                mGenderView.text = value
            }

            // Cancelling leaves the previously chosen gender in place.
            override fun onCancellation(value: String) {
            }
        }
        mGenderView.setOnClickListener {
            val dialog = TextPicker(this, genders, pickerListener)
            if (genders.isNotEmpty()) dialog.showTextPicker()
        }
    }

    /**
     * The container's selected state is the single source of truth: tapping the row or the
     * checkbox flips it and forces the checkbox to match. The contains checks keep at most one
     * copy of the opt-in in mSelectedOptIns.
     */
    private fun populateOptIn(optIn: String) {
        mOptInView.show()
        mRequiredOptIns.add(optIn)
        val descriptionView = mOptInView.findViewById<TextView>(R.id.waiver_optin_description)
        val checkbox = mOptInView.findViewById<CheckBox>(R.id.waiver_optin_checkbox)
        // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument form,
        // which renders the opt-in markup the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.text = Html.fromHtml(optIn, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            descriptionView.text = Html.fromHtml(optIn)
        }
        mOptInView.setOnClickListener {
            if (it.isSelected) {
                it.isSelected = false
                checkbox.isChecked = false
                if (mSelectedOptIns.contains(optIn)) mSelectedOptIns.remove(optIn)
            } else {
                it.isSelected = true
                checkbox.isChecked = true
                if (!mSelectedOptIns.contains(optIn)) mSelectedOptIns.add(optIn)
            }
        }

        // A CheckBox toggles itself before this runs, so its checked state is reset explicitly
        // from the container's state to keep the two in step.
        checkbox.setOnClickListener {
            if (mOptInView.isSelected) {
                mOptInView.isSelected = false
                checkbox.isChecked = false
                if (mSelectedOptIns.contains(optIn)) mSelectedOptIns.remove(optIn)
            } else {
                mOptInView.isSelected = true
                checkbox.isChecked = true
                if (!mSelectedOptIns.contains(optIn)) mSelectedOptIns.add(optIn)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins; for example, with both names empty
     * only the first-name message is stored.
     */
    private fun validateData(): Boolean {

        mFirstName = mFirstNameView.text.toString()
        mLastName = mLastNameView.text.toString()
        mDOB = mDOBView.text.toString()
        mGender = mGenderView.text.toString()

        if (TextUtils.isEmpty(mFirstName)) {
            mErrorMessage = "Please enter a valid first name"
            return false
        } else if (TextUtils.isEmpty(mLastName)) {
            mErrorMessage = "Please enter a valid last name"
            return false
        } else if (TextUtils.isEmpty(mDOB) || !isValidDate(mDOB)) {
            mErrorMessage = "Please select a valid date"
            return false
        } else if (TextUtils.isEmpty(mGender)) {
            mErrorMessage = "Please select the gender to proceed"
            return false
        } else {
            var isValid = true
            // The list is never null, so this amounts to an emptiness check; with no opt-in
            // configured, validation passes. The message is set even when the check succeeds, but
            // it is only shown on failure.
            if(!mRequiredOptIns.isNullOrEmpty()) {
                isValid = mRequiredOptIns.isNotEmpty() && mSelectedOptIns.isNotEmpty() && mSelectedOptIns.containsAll(mRequiredOptIns)
                mErrorMessage = "Please accept the terms to proceed"
            }
            return isValid
        }

    }

    /**
     * Today is formatted and parsed back so it becomes midnight, which lets a birth date of today
     * pass while tomorrow fails; text that does not parse returns false.
     */
    private fun isValidDate(dateStr: String): Boolean {
        @SuppressLint("SimpleDateFormat")
        val formatter = SimpleDateFormat("MM/dd/yyyy")
        return try {
            val today = formatter.parse(formatter.format(Date()))
            val dob = formatter.parse(dateStr)
            !dob.after(today)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun addChildren() {
        // The spinner is hidden after the call returns, whatever the result.
        postShowSpinner()
        val body = AddSubAccountRequest()
        body.firstName = mFirstName
        body.lastName = mLastName
        body.dob = mDOB
        body.gender = mGender
        launch {
            val response =
                    WaiversRequestUtil.addSubAccount(body, mWaiver?.waiver?.id)
            postHideSpinner()

            // A null response hides the spinner but shows no dialog; otherwise the result is
            // either the created sub-account or an API error.
            if(response != null) {
                if(response is AddSubAccountResponse) {
                    // A fresh Account replaces any existing one and carries only the new
                    // sub-account id; this updated waiver is what the success dialog passes on to
                    // WaiversActivity.
                    mWaiver?.account = Account()
                    mWaiver?.account?.subAccountId = response.subAccount?.id
                    showConfirmationDialog("${response.subAccount?.firstName} ${response.subAccount?.lastName}", "", true)
                } else {
                    response as WaiversAPIError
                    showConfirmationDialog(response.mTitle, response.mMessage, false)
                }
            }
        }
    }

    /**
     * Builds a dialog from the waiver_dialog layout with an accepted or denied icon and label. The
     * action button always dismisses it; only on success does it also open the waivers screen and
     * close this one, so after a failure the user can edit the form and submit again.
     */
    internal fun showConfirmationDialog(title: String, description: String, isSuccess: Boolean) {
        val dialogBuilder = AlertDialog.Builder(this@AddSubAccountActivity)
        val dialogLayout =
            inflate.inflate(R.layout.waiver_dialog, null)
        val actionButton =
            dialogLayout.findViewById(R.id.waiver_dialog_button_label) as TextView
        val titleView = dialogLayout.findViewById(R.id.waiver_dialog_title) as TextView
        val imageView = dialogLayout.findViewById(R.id.waiver_dialog_image_view) as ImageView
        val extraText = dialogLayout.findViewById(R.id.waiver_dialog_extra_text) as TextView
        val descriptionView = dialogLayout.findViewById(R.id.waiver_dialog_description) as TextView
        titleView.text = title
        descriptionView.text = description

        if (isSuccess) {
            imageView.setImageResource(com.belravel.nba.mobileapp.R.drawable.icon_accepted)
            extraText.text = "COMPLETED"
        } else {
            imageView.setImageResource(com.belravel.nba.mobileapp.R.drawable.icon_denied)
            extraText.text = "INCOMPLETE"
        }

        dialogBuilder.setView(dialogLayout)
        // A cancelable dialog can be closed with back or an outside tap, which skips the
        // navigation even after a success.
        dialogBuilder.setCancelable(true)
        val dialog = dialogBuilder.create()
        actionButton.setOnClickListener {
            dialog.dismiss()
            if(isSuccess) {
                val waiver = mWaiver
                val waiverDefinition = mWaiver?.waiver
                if (waiver != null && waiverDefinition != null) {
                    startActivity(
                        WaiversActivity.buildIntent(
                            this,
                            waiver,
                            "WAIVERS",
                            waiverDefinition.id,
                            ""
                        )
                    )
                }
                // Runs on success even when the waiver is missing, so the screen closes without
                // opening the waivers screen.
                finish()
            }
        }
        dialog.show()
    }

    /**
     * Both analytics getters return the values resolved in onCreate, falling back to the defaults
     * set on the fields.
     */
    override fun getAnalyticsMajorString(): String {
        return mAnalyticsMajorResource
    }

    override fun getAnalyticsMinorString(): String {
        return mAnalyticsMinorResource
    }
}
