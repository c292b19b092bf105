/*
 * Shows one account waiver passed in the launch intent and collects what is needed to submit it:
 * an optional signature and HTML opt-in rows, some of which may be required. onCreate reads the
 * extras, binds the views and hands the waiver to populateWaiver, which fills the text and wires
 * the listeners. Each signing event or opt-in toggle updates mRequiredOptIns/mSelectedOptIns and
 * reruns setSubmitButtonState, which decides whether submit is enabled. Submitting writes the
 * signature bytes to a cache file and launches submitSignatureBlock on this activity's MainScope,
 * which onDestroy cancels; showConfirmationDialog shows a result dialog whose button finishes the
 * activity on success.
 */
package com.belravel.nba.mobile.waivers.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.github.gcacace.signaturepad.views.SignaturePad
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.Popup
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.waivers.model.account.Account
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.model.waivers.Waiver
import com.belravel.nba.mobile.waivers.model.waivers.WaiverOptIn
import com.belravel.nfl.bears.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WaiversActivity : YinzMenuActivity(), CoroutineScope by MainScope() {
    private lateinit var mSubTitleView: TextView
    private lateinit var mDescriptionView: TextView
    private lateinit var mSignatureView: SignaturePad
    private lateinit var mOptInGroup: ViewGroup
    private lateinit var mClearButton: TextView
    private lateinit var mSubmitButton: TextView
    private lateinit var mSignatureLabel: TextView

    /**
     * Analytics names default to "WAIVERS" and an empty minor string; onCreate replaces them only
     * when the matching extra is present and not blank.
     */
    private var mAnalyticsMajorResource: String = "WAIVERS"
    private var mAnalyticsMinorResource: String = ""

    /**
     * mRequiredOptIns holds the opt-ins that must be ticked before submit is enabled, and
     * mSelectedOptIns holds the currently ticked ones; both are only added to while the activity
     * is alive.
     */
    private val mRequiredOptIns: MutableList<WaiverOptIn> = arrayListOf()
    private val mSelectedOptIns: MutableList<WaiverOptIn> = arrayListOf()

    override fun getAnalyticsMajorString(): String = mAnalyticsMajorResource
    override fun getAnalyticsMinorString(): String = mAnalyticsMinorResource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(ACTIVITY_TITLE)
        if (intent.hasExtra(ANALYTICS_MAJOR) && intent.getStringExtra(ANALYTICS_MAJOR)!!.isNotBlank()) {
            mAnalyticsMajorResource = intent.getStringExtra(ANALYTICS_MAJOR).toString()
        }
        if (intent.hasExtra(ANALYTICS_MINOR) && intent.getStringExtra(ANALYTICS_MINOR)!!.isNotBlank()) {
            mAnalyticsMinorResource = intent.getStringExtra(ANALYTICS_MINOR).toString()
        }
        val item: AccountWaiver? =
            if (intent.hasExtra(WAIVER_ITEM)) intent.getSerializableExtra(WAIVER_ITEM) as AccountWaiver
            else null
        // The layout must be set before inflateViews, because the lateinit view fields are bound
        // with findViewById and would throw if read unbound.
        setContentView(R.layout.activity_waiver_description)
        inflateViews()
        // Without a waiver item only an error popup is shown; the layout stays unpopulated, and
        // the title bar is still set up below.
        if (item != null) {
            if (title.isNullOrEmpty()) {
                title = item.waiver?.title
            }
            populateWaiver(item)
        } else {
            Popup.popup(this, DialogInterface.OnClickListener { di, _ -> di.cancel() }, "Error", "Error showing waiver description")
        }
        // This runs after the title has been resolved from the extra or the waiver, because
        // setUpTitleBar copies the current title into its own view.
        setUpTitleBar()
    }

    private fun setUpTitleBar() {
        val params = Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
            setTextColor(ContextCompat.getColor(this@WaiversActivity, R.color.primary_text))
            text = title
        }
        // The toolbar's children are replaced by one centered 20sp TextView. The activity title is
        // then cleared, so the text appears only in this view.
        titlebar.removeAllViews()
        titlebar.addView(titleView, params)
        title = ""
    }

    private fun inflateViews() {
        mSubTitleView = findViewById(R.id.waiver_subtitle)
        mDescriptionView = findViewById(R.id.waiver_description)
        mSignatureView = findViewById(R.id.waiver_signature_pad)
        mOptInGroup = findViewById(R.id.waiver_optin_group)
        mClearButton = findViewById(R.id.signature_clear_button)
        mSubmitButton = findViewById(R.id.signature_submit_button)
        mSignatureLabel = findViewById(R.id.waiver_signature_label)
    }

    private fun populateWaiver(item: AccountWaiver) {
        val account: Account? = item.account
        val waiver: Waiver? = item.waiver
        // If the waiver is null no text or listeners are set, but the button states below are
        // still computed.
        waiver?.let { waiver ->
            mSubTitleView.text = waiver.subTitle
            mDescriptionView.text = waiver.description
            waiver.optIn?.let(::populateOptIn)
            // Pad visibility doubles as the signature flag: setSubmitButtonState and the submit
            // click both test mSignatureView.visibility rather than the waiver.
            if (waiver.isSignatureRequired) {
                mSignatureView.show()
                mClearButton.show()
                mSignatureLabel.show()
            } else {
                mSignatureView.hide()
                mClearButton.hide()
                mSignatureLabel.hide()
            }
            mSignatureView.setOnSignedListener(object : SignaturePad.OnSignedListener {
                override fun onStartSigning() {
                    setClearButtonState()
                    setSubmitButtonState()
                }

                // Each callback sets the clear button's enabled flag before restyling it. The
                // submit flag set in onClear is recomputed right away by setSubmitButtonState from
                // the pad's emptiness.
                override fun onSigned() {
                    mClearButton.isEnabled = true
                    setClearButtonState()
                    setSubmitButtonState()
                }

                override fun onClear() {
                    mSubmitButton.isEnabled = false
                    mClearButton.isEnabled = false
                    setClearButtonState()
                    setSubmitButtonState()
                }
            })
            mClearButton.setOnClickListener {
                mSignatureView.clear()
            }
            mSubmitButton.setOnClickListener {
                postShowSpinner()
                // The bitmap is sent only when the pad is visible; otherwise submitSignature gets
                // null and writes an empty file.
                if (mSignatureView.visibility == View.VISIBLE) {
                    submitSignature(mSignatureView.signatureBitmap, waiver.id, account?.subAccountId)
                } else {
                    submitSignature(null, waiver.id, account?.subAccountId)
                }
            }
        }
        // Initial state: a visible empty pad leaves submit disabled; a hidden pad enables it
        // unless a required opt-in is still unticked.
        setClearButtonState()
        setSubmitButtonState()
    }

    private fun populateOptIn(optIn: WaiverOptIn) {
        mOptInGroup.show()
        // A required opt-in is recorded here so setSubmitButtonState can demand it later; at most
        // one opt-in is added per waiver in this flow.
        if (optIn.isRequired) {
            mRequiredOptIns.add(optIn)
        }
        val optInView = inflate.inflate(R.layout.waiver_opt_in, null) as LinearLayout
        val description = optInView.findViewById<TextView>(R.id.waiver_optin_description)
        val checkBox = optInView.findViewById<CheckBox>(R.id.waiver_optin_checkbox).apply {
            tag = optIn.key
        }
        description.text = optIn.value
        mOptInGroup.addView(optInView)
        // The plain text set above is replaced with parsed HTML, using FROM_HTML_MODE_LEGACY on
        // API 24+ and the one-argument form on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.text = Html.fromHtml(optIn.value, Html.FROM_HTML_MODE_LEGACY)
        } else {
            description.text = Html.fromHtml(optIn.value)
        }
        // The row's selected flag is the single toggle state shared by the row and checkbox
        // listeners. The contains checks keep mSelectedOptIns free of duplicates.
        optInView.setOnClickListener {
            if (it.isSelected) {
                it.isSelected = false
                checkBox.isChecked = false
                if (mSelectedOptIns.contains(optIn)) {
                    mSelectedOptIns.remove(optIn)
                }
            } else {
                it.isSelected = true
                checkBox.isChecked = true
                if (!mSelectedOptIns.contains(optIn)) {
                    mSelectedOptIns.add(optIn)
                }
            }
            setSubmitButtonState()
        }
        // A checkbox tap flips its own checked state first, so the code sets isChecked explicitly
        // to match the row's new selection, keeping both views in step.
        checkBox.setOnClickListener {
            if (optInView.isSelected) {
                optInView.isSelected = false
                checkBox.isChecked = false
                if (mSelectedOptIns.contains(optIn)) {
                    mSelectedOptIns.remove(optIn)
                }
            } else {
                optInView.isSelected = true
                checkBox.isChecked = true
                if (!mSelectedOptIns.contains(optIn)) {
                    mSelectedOptIns.add(optIn)
                }
            }
            setSubmitButtonState()
        }
    }

    private fun setClearButtonState() {
        // The button background must be a GradientDrawable or this cast throws. Disabled means a
        // transparent fill with a grey 1px stroke; enabled means a team-primary fill and stroke.
        val background: GradientDrawable = mClearButton.background as GradientDrawable
        if (!mClearButton.isEnabled) {
            mClearButton.setTextColor(ContextCompat.getColor(this, R.color.waivers_disabled_button_color))
            background.setColor(ContextCompat.getColor(this, R.color.transparent))
            background.setStroke(1, ContextCompat.getColor(this, R.color.waivers_disabled_button_color))
            mClearButton.background = background
        } else {
            mClearButton.setTextColor(ContextCompat.getColor(this, R.color.primary_text))
            background.setColor(ContextCompat.getColor(this, R.color.team_primary))
            background.setStroke(1, ContextCompat.getColor(this, R.color.team_primary))
            mClearButton.background = background
        }
    }

    private fun setSubmitButtonState() {
        val background: GradientDrawable = mSubmitButton.background as GradientDrawable
        // Signature rule: a visible pad needs a non-empty drawing, and a hidden pad always passes.
        // For example, a visible empty pad gives false.
        mSubmitButton.isEnabled = when {
            (mSignatureView.visibility == View.VISIBLE) -> {
                !mSignatureView.isEmpty
            }
            else -> {
                true
            }
        }
        if (mRequiredOptIns.isEmpty()) {
            // Without required opt-ins the signature check above decides.
        } else {
            // With required opt-ins, every one must also be selected. Example: required [A] with
            // selected [A, B] keeps the signature result, while selected [B] or none gives false.
            mSubmitButton.isEnabled = (mSubmitButton.isEnabled && !mRequiredOptIns.isEmpty() && !mSelectedOptIns.isEmpty() && mSelectedOptIns.containsAll(mRequiredOptIns)
                    )
        }

        if (!mSubmitButton.isEnabled) {
            mSubmitButton.setTextColor(ContextCompat.getColor(this, R.color.waivers_disabled_button_color))
            background.setColor(ContextCompat.getColor(this, R.color.transparent))
            background.setStroke(1, ContextCompat.getColor(this, R.color.waivers_disabled_button_color))
            mSubmitButton.background = background
        } else {
            mSubmitButton.setTextColor(ContextCompat.getColor(this, R.color.primary_text))
            background.setColor(ContextCompat.getColor(this, R.color.team_primary))
            background.setStroke(1, ContextCompat.getColor(this, R.color.team_primary))
            mSubmitButton.background = background
        }
    }

    private fun submitSignature(bitmap: Bitmap?, id: String, subAccountId: String?) {
        // PNG is lossless, so the quality value 100 has no effect. A null bitmap leaves the stream
        // empty.
        val bos = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, bos)
        // The same cache file is reused on each submit: createNewFile does nothing if it already
        // exists, and FileOutputStream truncates it before writing.
        val file = File(cacheDir, "file.jpg")
        file.createNewFile()
        val fos = FileOutputStream(file)
        fos.write(bos.toByteArray())
        fos.flush()
        fos.close()
        // The coroutine runs in this activity's MainScope, so the cancel in onDestroy stops it if
        // the activity goes away first.
        launch(block = submitSignatureBlock(bitmap, null, id, subAccountId, file, this@WaiversActivity))
    }

    @SuppressLint("InflateParams")
    fun showConfirmationDialog(title: String, description: String, isSuccess: Boolean) {
        AlertDialog.Builder(this).let { builder ->
            val view = inflate.inflate(R.layout.waiver_dialog, null)
            val btn = view.findViewById<TextView>(R.id.waiver_dialog_button_label)
            val titleView = view.findViewById<TextView>(R.id.waiver_dialog_title)
            val image = view.findViewById<ImageView>(R.id.waiver_dialog_image_view)
            val extraText = view.findViewById<TextView>(R.id.waiver_dialog_extra_text)
            val descriptionView = view.findViewById<TextView>(R.id.waiver_dialog_description)
            titleView.text = title
            descriptionView.text = description
            // isSuccess picks the accepted or denied icon and the COMPLETED/INCOMPLETE label. On
            // success the button also finishes the activity.
            if (isSuccess) {
                image.setImageResource(com.belravel.nba.mobileapp.R.drawable.icon_accepted)
                extraText.text = "COMPLETED"
            } else {
                image.setImageResource(com.belravel.nba.mobileapp.R.drawable.icon_denied)
                extraText.text = "INCOMPLETE"
            }
            builder.setView(view)
            // A cancelable dialog can be dismissed with back or an outside tap, which skips the
            // button's finish even on success.
            builder.setCancelable(true)
            builder.create().let { dialog ->
                btn.setOnClickListener {
                    dialog.dismiss()
                    if (isSuccess) {
                        finish()
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * The cards-list refresh event is posted only on back navigation, not when finish is called
     * from the success dialog.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        RxBus.getInstance().post(ForceRefreshCardsListEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    companion object {
        @JvmStatic
        fun buildIntent(ctx: Context, item: AccountWaiver, major: String, minor: String, title: String): Intent {
            return Intent(ctx, WaiversActivity::class.java).apply {
                putExtra(WAIVER_ITEM, item)
                putExtra(ANALYTICS_MAJOR, major)
                putExtra(ANALYTICS_MINOR, minor)
                putExtra(ACTIVITY_TITLE, title)
            }
        }

        const val ACTIVITY_TITLE = "activity title"
        const val WAIVER_ITEM = "waiver item"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"
    }
}
