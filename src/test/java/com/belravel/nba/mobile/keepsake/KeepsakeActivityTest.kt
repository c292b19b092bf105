/*
 * Runs the keepsake screen end to end, with native graphics so that composed bitmaps have real
 * pixels. Each test opens the screen from its feature link, picks a template, hands back a blue
 * photo, submits, and in some tests saves and shares. Tests call givePhoto, then submit, then
 * save, in that order, and each step waits for the view the next step taps. Storage is mounted
 * before each test so that the public Pictures folder can be written. One test blocks that folder
 * to drive the error path.
 */
package com.belravel.nba.mobile.keepsake

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.TestApplication.Companion.server
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeepsakeActivityTest {

    private lateinit var activity: KeepsakeActivity
    /**
     * The folder under public Pictures where saved keepsakes are looked for. It is computed afresh
     * on each read, after the storage mount.
     */
    private val pictures get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bears")

    /** A device whose mounted external storage holds the public folders. */
    @Before
    fun mountStorage() {
        // Marks external storage as mounted and points the public directory at the storage root.
        // This gives the Pictures path somewhere to resolve under the shadow environment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    private fun view(id: Int): View? = activity.findViewById(id)

    /**
     * Returns null before any dialog has been shown, which lets waitFor keep polling.
     */
    private fun popupTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

    /** Opens keepsake by its link, picks the first template and picks a blue photo (or none). */
    private fun givePhoto(resultCode: Int = Activity.RESULT_OK) {
        val app = RuntimeEnvironment.getApplication()
        // DO_NOT_LAUNCH makes the resolver return the intent without starting it, so Robolectric
        // can build the activity from that intent.
        val intent = YCUrlResolver.get().intentForUrl("yc:/feature/KEEPSAKE", app, URLResolver.LaunchType.DO_NOT_LAUNCH)!!
        activity = Robolectric.buildActivity(KeepsakeActivity::class.java, intent).setup().get()
        // The start screen shows the result text first. Tapping its thumb opens the template
        // selection.
        assertTrue(waitFor { view(R.id.keepsake_result_text)?.isShown == true })
        view(R.id.keepsake_result_thumb)!!.performClick()
        assertTrue(waitFor { view(R.id.keepsake_selection_row_thumb_left) != null })
        view(R.id.keepsake_selection_row_thumb_left)!!.performClick()
        assertTrue(waitFor { popupTitle() == "Choose an image" })
        // The positive button of the choose-image prompt starts the content pick for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peek leaves the started intent in place, so the result below can be delivered against
        // the same request.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // A solid blue 160 by 120 JPEG. A uniform colour lets the centre pixel still be checked
        // after JPEG loss and scaling.
        val photo = File(app.cacheDir, "photo.jpg")
        photo.outputStream().use {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // resultCode lets a test cancel the pick while still returning data.
        shadowOf(activity).receiveResult(request, resultCode, Intent().setData(Uri.fromFile(photo)))
    }

    /** Submits with the title bar's button and waits for the composed keepsake. */
    private fun submit(): Bitmap {
        assertTrue(waitFor { activity.submitButton.isShown })
        activity.submitButton.performClick()
        // Advances the main looper by one second so that delayed work after submit can run before
        // polling for the share button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(waitFor { view(R.id.keepsake_button_share)!!.isShown })
        // The composed keepsake is read back from the result thumb's drawable.
        return ((view(R.id.keepsake_result_thumb) as ImageView).drawable as BitmapDrawable).bitmap
    }

    private fun save() {
        // At this stage the select photo button saves the keepsake, and the popup title confirms
        // the save.
        view(R.id.keepsake_button_select_photo)!!.performClick()
        assertTrue(waitFor { popupTitle() == "Image saved" })
    }

    /**
     * Compares the red, green and blue bytes, at shifts 16, 8 and 0, each within 47, and ignores
     * alpha. For example, expected 0x0000FF passes against 0x1010F0, since every difference is 16
     * or less.
     */
    private fun assertNear(expected: Int, actual: Int) = listOf(16, 8, 0).forEach {
        assertTrue("${Integer.toHexString(actual)} is not ${Integer.toHexString(expected)}",
            abs((expected shr it and 255) - (actual shr it and 255)) < 48)
    }

    @Test
    fun aPhotoComesBackComposedWithTheTemplate() {
        givePhoto()
        val keepsake = submit()
        // The submit posts to the frame endpoint of the test server.
        assertTrue("POST /keepsake/submit/frame" in server.requests)
        // The corner pixel must match the template's expected colour, and the centre pixel the
        // blue photo.
        assertNear(0xC83803, keepsake.getPixel(3, 3))
        assertNear(Color.BLUE, keepsake.getPixel(keepsake.width / 2, keepsake.height / 2))
    }

    @Test
    fun theKeepsakeIsSavedToThePicturesFolder() {
        givePhoto()
        submit()
        save()
        // single fails if the folder holds no image_ file or more than one, so exactly one save is
        // required.
        val saved = pictures.listFiles { file -> file.name.startsWith("image_") }!!.single()
        assertNotNull(BitmapFactory.decodeFile(saved.path))
    }

    @Test
    fun aSavedKeepsakeIsSharedAsAnImage() {
        givePhoto()
        submit()
        save()
        view(R.id.keepsake_button_share)!!.performClick()
        // Share starts a chooser, so the send intent is the EXTRA_INTENT of the started one.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("My Bears keepsake", send.getStringExtra(Intent.EXTRA_TEXT))
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared through the app's file provider authority, not as a plain file URI.
        assertEquals("com.belravel.nfl.bears.fileprovider", image.authority)
        assertTrue(image.lastPathSegment!!.startsWith("image_"))
    }

    @Test
    fun withoutAPhotoEditGoesBackToPick() {
        // A cancelled pick returns to the pick fragment and keeps submit hidden.
        givePhoto(Activity.RESULT_CANCELED)
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag("PICK_FRAG_TAG")?.isVisible == true })
        assertFalse(activity.submitButton.isShown)
    }

    @Test
    fun aPhotoThatCannotBeStoredShowsAnErrorAndStartsOver() {
        // A plain file where the Bears folder should be means the folder cannot be created, so
        // storing the photo fails.
        pictures.parentFile!!.mkdirs()
        pictures.writeText("a file where the folder should be")
        givePhoto()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The error popup appears, and the screen returns to its start without a share button.
        assertTrue(waitFor { popupTitle() == "Problem Creating Keepsake" })
        assertTrue(waitFor { view(R.id.keepsake_result_text)!!.isShown })
        assertFalse(view(R.id.keepsake_button_share)!!.isShown)
    }
}
