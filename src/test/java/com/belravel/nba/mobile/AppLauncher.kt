/*
 * Starts the app's launcher screen under Robolectric and can follow one router link to the next
 * screen. It then draws that screen's window into a PNG and prints the texts in its visible views.
 */
package com.belravel.nba.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the app's launcher activity under Robolectric against the stand-in
 * backend, saves a screenshot (-Dshot, default target/screen.png) and prints the visible texts.
 * With -Dlink=LINK it opens that link through the app's router from the home screen.
 * Run only on demand: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // A blank or absent link property skips this. Otherwise the link is routed after waiting
        // up to five seconds for the wallet integration to report it started, and a timeout does
        // not stop the routing.
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let { link ->
            TestApplication.waitFor { YCWalletIntegration.initialized }
            YCUrlResolver.get().resolveUrl(link, activity)
            val next = shadowOf(activity).nextStartedActivity ?: error("Nothing opens $link")
            @Suppress("UNCHECKED_CAST")
            val nextClass = Class.forName(next.component!!.className) as Class<Activity>
            // The screen that was followed replaces the launcher as the one drawn and printed.
            activity = Robolectric.buildActivity(nextClass, next).setup().get()
        }
        // The condition never holds, so this always idles the main looper for the full five
        // seconds and lets pending work settle before drawing.
        TestApplication.waitFor { false }
        show(activity)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        // A window that is not laid out yet has zero size, which createBitmap rejects, so each
        // side is at least one pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("shot") ?: "target/screen.png")
        // The absolute file always has a parent directory, even when the shot name holds no
        // folder.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name}, screenshot ${file.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // A hidden view's children are skipped along with it, so only text in shown views is
        // printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
