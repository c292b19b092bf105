/*
 * Renders a profile card in a RecyclerView: the profile picture, the name or a templated welcome
 * message, an optional logo and background, and two action buttons. The button labels and link
 * targets come from the card's additional string map, and which keys are read depends on whether
 * the user is signed in. bind either asks the loader for profile data or passes existing data to
 * bindSSOProfileData, which also registers two bus listeners for photo capture and selection. A
 * selected photo is circle-cropped, cached by adapter position and turns the left button into
 * SAVE. Confirming the dialog uploads and saves the image, and on success the cache entry is
 * cleared and the card list is asked to refresh.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.UserCaptureImageEvent
import com.belravel.common.android.bus.events.UserSelectedImageEvent
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair
import com.belravel.common.android.util.RxBus
import com.belravel.loyalty.events.LoyaltyReportEvent
import com.belravel.loyalty.model.achievement.RequirementAction
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.data.ProfileData
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.utils.UserProfileImageUpdateHelper
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import rx.subscriptions.CompositeSubscription

/**
 * The holder takes its data loader, a provider of fragment and activity references, a shared image
 * cache, and a popup used for result messages; only the cache is required, and init enforces that.
 */
class CardSSOProfileH15ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?
        , private val provider: MiscDataProvider?, viewHolderCache: ViewHolderCacheProvider?, private val popup: RedesignCardsListPopup?) : BaseViewHolder(itemView), CoroutineScope {

    private val userProfileImage = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image) as ImageView
    private val userName = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_name) as TextView
    private val leftButton = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_button1) as TextView
    private val rightButton = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_button2) as TextView
    private val bgImage = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_bg_image) as ImageView
    private val logo = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_logo) as ImageView
    private val welcomeMessage = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_welcome_message) as TextView
    private val userProfileImageEditButton = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image_edit) as ImageView
    /**
     * Maps an adapter position to a circle-cropped bitmap the user picked but has not yet saved.
     * It is read before any network image so a rebind keeps showing the pending choice, and it is
     * emptied for that position after a successful save.
     */
    private val profileImageCache: MutableMap<Int, Bitmap>
    /**
     * Assigned at the start of bindSSOProfileData; resetLeftButton also reads it, which works
     * because saveProfile can only be reached after a bind has set it.
     */
    private lateinit var additionalData: HashMap<String, String>
    private val spinner = itemView.findViewById(com.belravel.nba.mobileapp.R.id.spinner) as ProgressSpinner
    private val spinnerContainer = itemView.findViewById(com.belravel.nba.mobileapp.R.id.spinner_frame) as RelativeLayout
    /**
     * Reset to false only on the signed-out path; on the signed-in path it changes only when
     * allowImageUpload is present, so otherwise the value from the previous bind remains.
     */
    private var isEditable : Boolean = false
    private val userProfileImageUpdateHelper = UserProfileImageUpdateHelper()
    private val subscription: CompositeSubscription = CompositeSubscription()
    private var parentJob = Job()
    /**
     * Passed to both the upload and the save calls; it is overwritten only when the card supplies
     * a profileSegment entry and is not reset between binds.
     */
    private var profileSegment: String = "USER"

    /**
     * Runs on the main dispatcher under parentJob, which onDetachedFromWindow cancels.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    init {
        // profileImageCache is a non-null val, so construction fails fast instead of leaving the
        // holder without a cache.
        if (viewHolderCache == null) {
            throw IllegalArgumentException("Must provide profile image cache")
        }
        profileImageCache = viewHolderCache.h15ProfileImageCache
    }

    /**
     * Styling is applied in both cases; without profile data the loader is asked to fetch it for
     * this position and nothing else is drawn.
     */
    override fun bind(card: ShadowCard) {
        updateStyling(card.getStyle())
        if (Card.getProfileDataItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getProfileDataItem(card)?.let {
                bindSSOProfileData(it,card)
            }
        }
    }

    fun bindSSOProfileData(profileData: ProfileData, card: ShadowCard) {
        // The minor analytics type is built from the card's content type, analytics id and
        // carousel position, with an empty final argument.
        overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""))

        // additionalData is reassigned on every bind; a card without extra data gets an empty map,
        // so nothing is kept from an earlier bind of this holder.
        additionalData = card.additionalCardData ?: HashMap()

        // Picture priority: a pending bitmap cached for this position, then the profile image URL,
        // then the placeholder drawable. Both Picasso paths use the same circle transformer that
        // selected images get, so every source looks alike.
        if(profileImageCache.containsKey(adapterPosition) && profileImageCache[adapterPosition] != null) {
            DLog.v("H15: Fetch image from cache")
            userProfileImage.setImageBitmap(profileImageCache[adapterPosition])
        }else if (!profileData.profileImage.isNullOrBlank()){
            Picasso.get().load(profileData.profileImage).transform(ImageViewCircleTransformer()).into(userProfileImage)
        } else {
            Picasso.get().load(R.drawable.hi_res_player_profile_placeholder).transform(ImageViewCircleTransformer()).into(userProfileImage)
        }

        userName.text = "${profileData.first} ${profileData.last}"

        // The background loads only when the style gives a non-empty image string, which is
        // trimmed first.
        if(card.style.cardImage.length > 0){ Picasso.get().load(card.style.cardImage.trim()).into(bgImage) }

        if(additionalData != null) {
            // The logo is visible only when topLogoUrl exists and is not blank; the URL is trimmed
            // before loading.
            if(additionalData.containsKey("topLogoUrl")) {
                if (!additionalData["topLogoUrl"].isNullOrBlank()) {
                    Picasso.get().load(additionalData["topLogoUrl"]!!.trim()).into(logo)
                    logo.show()
                } else {
                    logo.hide()
                }
            } else {
                logo.hide()
            }
        } else {
            logo.hide()
        }

        if(additionalData != null) {
            // A non-empty welcomeMessage replaces the plain name. Example: template "Hi
            // {{firstName}} {{lastName}}!" with first "A" and last null becomes "Hi A !". An empty
            // first name is replaced by the h15_default_welcome_name string instead.
            if(additionalData.containsKey("welcomeMessage")) {
                if (!additionalData["welcomeMessage"].isNullOrEmpty()) {
                    userName.hide()
                    welcomeMessage.show()
                    var formattedMessage = additionalData["welcomeMessage"]!!
                    if(formattedMessage.contains("{{firstName}}")) {
                        val nameToDisplay = if (profileData.first.isNullOrEmpty()) context.getString(R.string.h15_default_welcome_name) else profileData.first!!
                        formattedMessage = formattedMessage.replace("{{firstName}}", nameToDisplay)
                    }
                    if(formattedMessage.contains("{{lastName}}")) {
                        val nameToDisplay = if (profileData.last.isNullOrEmpty()) "" else profileData.last!!
                        formattedMessage = formattedMessage.replace("{{lastName}}", nameToDisplay)
                    }
                    welcomeMessage.text = formattedMessage
                } else {
                    userName.show()
                    welcomeMessage.hide()
                }
            } else {
                userName.show()
                welcomeMessage.hide()
            }
        } else {
            userName.show()
            welcomeMessage.hide()
        }

        // Signed-out users get the leftLabel, leftUrl, rightLabel and rightUrl keys; signed-in
        // users get the loggedIn-prefixed keys. For each button the URL check runs after the label
        // check, so the URL entry alone decides the final visibility. The label only sets the text
        // when it is non-empty.
        if(!BelravelAccountManager.isUserAuthenticated()) {
            if(additionalData != null) {
                if (additionalData.containsKey("leftLabel")) {
                    if (!additionalData["leftLabel"].isNullOrEmpty()) {
                        leftButton.text = additionalData["leftLabel"]
                        leftButton.show()
                    } else {
                        leftButton.hide()
                    }
                } else {
                    leftButton.hide()
                }
            } else {
                leftButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("leftUrl")) {
                    if (!additionalData["leftUrl"].isNullOrEmpty()) {
                        leftButton.setOnClickListener {
                            // The lambda reads the additionalData property when tapped, so a click
                            // uses the map from the most recent bind.
                            YCUrlResolver.get().resolveUrl(additionalData["leftUrl"], context)
                        }
                        leftButton.show()
                    } else {
                        leftButton.hide()
                    }
                } else {
                    leftButton.hide()
                }
            } else{
                leftButton.hide()
            }

            if(additionalData != null) {
                if (additionalData.containsKey("rightLabel")) {
                    if (!additionalData["rightLabel"].isNullOrEmpty()) {
                        rightButton.text = additionalData["rightLabel"]
                        rightButton.show()
                    } else {
                        rightButton.hide()
                    }
                } else {
                    rightButton.hide()
                }
            }else{
                rightButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("rightUrl")) {
                    if (!additionalData["rightUrl"].isNullOrEmpty()) {
                        rightButton.setOnClickListener {
                            YCUrlResolver.get().resolveUrl(additionalData["rightUrl"], context)
                        }
                        rightButton.show()
                    } else {
                        rightButton.hide()
                    }
                } else {
                    rightButton.hide()
                }
            }
            else{
                rightButton.hide()
            }
            // Signed-out users can never change the picture, so the edit badge and picker stay
            // off.
            isEditable = false
        }else {
            if(additionalData != null ) {
                if (additionalData.containsKey("loggedInLeftLabel")) {
                    if (!additionalData["loggedInLeftLabel"].isNullOrEmpty()) {
                        // The value is read from card.additionalCardData, which is the same map
                        // that additionalData was just checked against.
                        leftButton.text = card.additionalCardData["loggedInLeftLabel"]
                        leftButton.show()
                    } else {
                        leftButton.hide()
                    }
                } else {
                    leftButton.hide()
                }
            }else{
                leftButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("loggedInLeftUrl")) {
                    if (!additionalData["loggedInLeftUrl"].isNullOrEmpty()) {
                        leftButton.setOnClickListener {
                            YCUrlResolver.get().resolveUrl(card.additionalCardData["loggedInLeftUrl"], context)
                        }
                        leftButton.show()
                    } else {
                        leftButton.hide()
                    }

                } else {
                    leftButton.hide()
                }
            }else{
                leftButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("loggedInRightLabel")) {
                    if (!additionalData["loggedInRightLabel"].isNullOrEmpty()) {
                        rightButton.text = card.additionalCardData["loggedInRightLabel"]
                        rightButton.show()
                    } else {
                        rightButton.hide()
                    }
                } else {
                    rightButton.hide()
                }
            }
            else {
                rightButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("loggedInRightUrl")) {
                    if (!additionalData["loggedInRightUrl"].isNullOrEmpty()) {
                        rightButton.setOnClickListener {
                            YCUrlResolver.get().resolveUrl(card.additionalCardData["loggedInRightUrl"], context)
                        }
                        rightButton.show()
                    } else {
                        rightButton.hide()
                    }
                } else {
                    rightButton.hide()
                }
            }
            else {
                rightButton.hide()
            }
            if(additionalData != null) {
                if (additionalData.containsKey("allowImageUpload")) {
                    // String.toBoolean yields true only for "true" in any letter case; values such
                    // as "yes" or "1" leave editing off.
                    isEditable = card.additionalCardData["allowImageUpload"]!!.toBoolean()
                }
            }
        }
        // The small edit badge over the picture follows the same flag that gates the tap handler
        // below.
        if(isEditable){
            userProfileImageEditButton.show()
        }else{
            userProfileImageEditButton.hide()
        }

        if(additionalData != null) {
            if (additionalData.containsKey("profileSegment")) {
                // The segment chooses where saveProfile uploads and stores the image.
                profileSegment = card.additionalCardData["profileSegment"]!!
            }
        }

        // isEditable is checked at tap time, and the picker needs the provider's parent fragment
        // to open.
        userProfileImage.setOnClickListener {
            if(isEditable) {
                provider?.let {
                    userProfileImageUpdateHelper.photoSelectionOptionsPopup(it.getParentFragmentRef())
                }
            }
        }
        // Both bus registrations go into subscription, which each bind and onDetachedFromWindow clear.
        subscription.clear()
        handleUserCaptureImageEvent()
        handleUserSelectedImageEvent()

    }

    /**
     * After a capture event the holder requests photo permissions and shows SAVE. The left
     * button's click action is not changed here; only handleUserSelectedImageEvent rebinds it.
     */
    private fun handleUserCaptureImageEvent() {
        subscription.add(RxBus.getInstance().register(UserCaptureImageEvent::class.java) {
            it?.let {
                provider?.let {
                    userProfileImageUpdateHelper.requestPhotoPermissions(it.getParentFragmentRef())
                    showSaveProfileOption()
                }
            }
        })
    }

    private fun handleUserSelectedImageEvent() {
        // Every bound holder receives every selection event, so the fragment comparison below
        // decides which card reacts.
        subscription.add(RxBus.getInstance().register(UserSelectedImageEvent::class.java) {
            it?.let { event ->
                try {
                    provider?.let {
                        // only handle images picked for the fragment this card belongs to
                        if(it.getParentFragmentRef() == event.fragmentRef) {
                            it.getActivityRef()?.let { activityRef ->
                                var imageBitmap = userProfileImageUpdateHelper.consumeUpdatedImage(event.imageData, activityRef)
                                // A null result is turned into an exception so the catch block
                                // logs it and the card stays unchanged.
                                imageBitmap ?: throw IllegalStateException("H15 card : Error loading selected image")
                                // The picked image is circle-cropped to match the Picasso-loaded
                                // pictures; if the transformer returns null, the uncropped bitmap
                                // is used.
                                imageBitmap = ImageViewCircleTransformer().transform(imageBitmap)  ?: imageBitmap
                                userProfileImage.setImageBitmap(imageBitmap)
                                // The bitmap is cached under the current position so a rebind
                                // before saving still shows it.
                                profileImageCache.put(adapterPosition, imageBitmap)
                                // Rebinding leftButton here makes the SAVE label open the
                                // confirmation dialog for this exact bitmap.
                                setSaveProfileAction(imageBitmap)
                                showSaveProfileOption()
                            }
                        }
                    }
                } catch (e:Exception) {
                    DLog.e("H15 card : Error loading selected image ", e)
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * Primary text color applies to both the name and the welcome message, because only one of
     * them is visible at a time.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        userName.setTextColor(color)
        welcomeMessage.setTextColor(color)
    }

    /**
     * The tint text color colors both action buttons' labels.
     */
    override fun updateCardPrimaryTintTextColor(color: Int) {
        leftButton.setTextColor(color)
        rightButton.setTextColor(color)
    }

    /**
     * Each button gets its own new GradientDrawable, so the two backgrounds do not share mutable
     * drawable state.
     */
    override fun updateCardPrimaryTintColor(color: Int) {
        leftButton.background = getStyledRectangleDrawable(GradientDrawable(), color, color, 1, 5)
        rightButton.background = getStyledRectangleDrawable(GradientDrawable(), color, color, 1, 5)
    }

    /**
     * Clearing the subscriptions stops a detached holder from reacting to image events meant for a
     * visible card.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentJob.cancel(CancellationException("H15 Card VH detached/destroyed"))
        subscription.clear()
    }

    /**
     * The spinner container and its animation are toggled together so the overlay never shows a
     * frozen spinner.
     */
    private fun showSpinner() {
        spinnerContainer.show()
        spinner.startAnimation()
    }

    private fun hideSpinner() {
        spinnerContainer.hide()
        spinner.stopAnimation()
    }

    private fun showSaveProfileOption() {
        leftButton.show()
        leftButton.text = "SAVE"
    }

    /**
     * The bitmap is captured in the listener, so confirming saves exactly the image that set up
     * this action. Cancel only dismisses the dialog.
     */
    private fun setSaveProfileAction(imageBitmap: Bitmap) {
        leftButton.setOnClickListener{
            provider?.let {
                it.getActivityRef()?.let { activityRef ->
                    val builder = AlertDialog.Builder(activityRef)
                    builder.setTitle(context.getString(R.string.h15_confirmation_popup_title))
                    builder.setMessage(context.getString(R.string.h15_confirmation_popup_message))
                    builder.setPositiveButton(context.getString(R.string.dialog_confirm_label)) { dialog, which ->
                        saveProfile(imageBitmap)
                    }
                    builder.setNegativeButton(context.getString(R.string.dialog_cancel_label), DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                    })
                    // The dialog is shown on the activity's UI thread. A BadTokenException is
                    // ignored silently, and any other failure is only logged, so no popup appears
                    // and nothing is saved.
                    activityRef.runOnUiThread {
                        try {
                            builder.create().show()
                        } catch (e: WindowManager.BadTokenException) {
                        } catch (e: Exception) {
                            DLog.v("CAUGHT EXCEPTION THROWING POPUP")
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs in GlobalScope on the main dispatcher, not in this holder's coroutineContext, so
     * cancelling parentJob on detach does not stop it. Steps: show the spinner, write the bitmap
     * to a file, upload it, then store the returned URL as image_url. The spinner is hidden on
     * every path.
     */
    private fun saveProfile(bitmap: Bitmap) {
        GlobalScope.launch(Dispatchers.Main) {
            showSpinner()
            val file = userProfileImageUpdateHelper.convertBitmapToFile(context, bitmap)
            val url = userProfileImageUpdateHelper.uploadImage(file, profileSegment)
            // An empty URL means the upload failed; the error popup is shown and the profile save
            // is skipped.
            if (url.isEmpty()) {
                popup?.showMessagePopup(context.getString(R.string.h15_error_popup_title), context.getString(R.string.h15_error_popup_message))
                hideSpinner()
                return@launch
            }
            val data = ArrayList<KeyValuePair>()
            data.add(KeyValuePair("image_url", url))
            val savedProfile = userProfileImageUpdateHelper.saveProfileImage(data, profileSegment)
            // A non-null saved profile counts as success: a loyalty event for the avatar update
            // goes to the LOYALTY_BUS instance, and the pending cache entry is dropped so the next
            // bind loads the stored image. The left button is then restored and a list refresh is
            // requested.
            if(savedProfile != null){
                popup?.showMessagePopup(context.getString(R.string.h15_success_popup_title), context.getString(R.string.h15_success_popup_message))
                RxBus.getNamedInstance("LOYALTY_BUS").post(LoyaltyReportEvent(RequirementAction.ACTION_UPDATE_PROFILE_AVATAR));
                profileImageCache.remove(adapterPosition)
                resetLeftButton()
                RxBus.getInstance().post(ForceRefreshCardsListEvent())
            } else {
                popup?.showMessagePopup(context.getString(R.string.h15_error_popup_title), context.getString(R.string.h15_error_popup_message))
            }
            hideSpinner()
        }
    }

    /**
     * Restores the signed-in left button after SAVE. Unlike bind, it tests only for key presence,
     * so a present but empty label still shows the button with empty text. The click action
     * changes only when loggedInLeftUrl exists.
     */
    private fun resetLeftButton() {
        if(additionalData.containsKey("loggedInLeftLabel")) {
            leftButton.text =  additionalData["loggedInLeftLabel"]
            leftButton.show()
        } else {
            leftButton.hide()
        }
        if(additionalData.containsKey("loggedInLeftUrl")) {
            leftButton.setOnClickListener {
                YCUrlResolver.get().resolveUrl(additionalData["loggedInLeftUrl"], context)
            }
        }
    }
}
