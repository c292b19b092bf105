package com.belravel.nba.mobile.home.recycler.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.bus.events.UserCaptureImageEvent
import com.belravel.common.android.util.KeyValuePair
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.data.ProfileValue
import com.belravel.nfl.bears.R
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * A new profile photo: the user takes or chooses one (the result comes back to the fragment that
 * asked), and it is uploaded and saved to the profile.
 */
class UserProfileImageUpdateHelper {

    companion object {
        const val REQUEST_PICK_IMAGE = 1501
        const val REQUEST_CAPTURE_IMAGE = 1502
    }

    /** Offers to take a photo (UserCaptureImageEvent) or to choose one. */
    fun photoSelectionOptionsPopup(fragment: Fragment?) {
        val activity = fragment?.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.h15_photo_options_title)
            .setItems(arrayOf(activity.getString(R.string.h15_take_photo), activity.getString(R.string.h15_choose_photo))) { _, which ->
                if (which == 0) {
                    RxBus.getInstance().post(UserCaptureImageEvent())
                } else {
                    fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
                }
            }
            .show()
    }

    /** Opens the camera, or first asks the user to allow it. */
    fun requestPhotoPermissions(fragment: Fragment?) {
        val context = fragment?.context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE_IMAGE)
        } else {
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAPTURE_IMAGE)
        }
    }

    /** The photo in a picker's result (its content) or the camera's (its picture). */
    fun consumeUpdatedImage(imageData: Intent?, activity: Activity): Bitmap? =
        imageData?.data?.let { uri -> activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            ?: imageData?.extras?.get("data") as? Bitmap

    suspend fun convertBitmapToFile(context: Context, bitmap: Bitmap): File = withContext(Dispatchers.IO) {
        File(context.cacheDir, "profile_image.png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Uploads [file] for the profile [segment]: the image's URL, or "" when the upload fails. */
    suspend fun uploadImage(file: File, segment: String): String = withContext(Dispatchers.IO) {
        val path = BaseApplication.getInstance().getString(R.string.sso_profile_image_path) + "?segment=" + segment
        BelravelAccountManager.callSync(path, file.asRequestBody("image/png".toMediaType()))
            ?.let { reply -> runCatching { JsonParser.parseString(reply).asJsonObject.get("url").asString }.getOrNull() } ?: ""
    }

    /** Saves [data] to the profile [segment]: the saved profile, or null on failure. */
    suspend fun saveProfileImage(data: ArrayList<KeyValuePair>, segment: String): Map<String, ProfileValue>? =
        withContext(Dispatchers.IO) { BelravelAccountManager.saveProfileSync(data, segment) }
}
