/*
 * Robolectric tests of instructional overlays on the keepsake screen, which is opened through the
 * URL resolver and the home feed. One test steps a shown overlay through its images and checks
 * that it does not appear on the next visit. The other shows an overlay built from inline XML and
 * checks that it is added.
 */
package com.belravel.common.android.onboarding.intructionaloverlay

import android.view.View
import com.belravel.common.android.fragment.YinzFragment
import com.belravel.common.android.onboarding.intructionaloverlay.data.Overlays
import com.belravel.common.android.xml.NodeFactory
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.TestApplication.Companion.server
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.keepsake.KeepsakeActivity
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InstructionalOverlayTest {

    private fun keepsake(): KeepsakeActivity {
        val keepsake = HomeFeed.open(YCUrlResolver.get().intentForUrl("yc:/feature/KEEPSAKE", RuntimeEnvironment.getApplication(),
            URLResolver.LaunchType.DO_NOT_LAUNCH)!!) as KeepsakeActivity
        // Waits for the result text to be shown, so the screen has loaded before a test continues.
        assertTrue(waitFor { keepsake.findViewById<View>(R.id.keepsake_result_text)?.isShown == true })
        return keepsake
    }

    /**
     * Null when there is no overlay fragment or more than one.
     */
    private fun overlay(activity: KeepsakeActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<InstructionalOverlayFragment>().singleOrNull()

    @Test
    fun theKeepsakeOverlayShowsOnceAndTapsStepThroughItsImages() {
        val first = keepsake()
        assertTrue(waitFor { overlay(first)?.view?.isShown == true })
        val image = first.findViewById<View>(R.id.instruction_overlay_image_view)
        image.performClick()
        // The first tap moves to the second image, seen when its request reaches the test server;
        // the overlay stays added.
        assertTrue(waitFor { "GET /images/overlays/keepsake_2.png" in server.requests })
        assertTrue(overlay(first)!!.isAdded)
        image.performClick()
        assertTrue(waitFor { overlay(first) == null })

        val second = keepsake()
        // Pending main-thread work runs first, so an overlay that was going to appear has done so
        // before the null check.
        ShadowLooper.idleMainLooper()
        assertNull(overlay(second))
    }

    class Plain : YinzFragment() {
        override fun populateViews() {}
    }

    @Test
    fun anOverlayGoesIntoOneFragmentsContainer() {
        val keepsake = keepsake()
        // A plain fragment is added to the screen's frame before the overlay is shown.
        keepsake.supportFragmentManager.beginTransaction().add(R.id.keepsake_activity_frame, Plain()).commitNow()
        InstructionalOverlayManager.getInstance().showOverlays("TWO", Overlays(NodeFactory.nodeFromBytes(
            "<Overlays><Overlay Id='TWO'><OverlayItem><Item FormFactors='m'><Url>${server.url}images/ad.png</Url></Item></OverlayItem></Overlay></Overlays>".toByteArray())))
        ShadowLooper.idleMainLooper()
        assertTrue(keepsake.overlayFragment!!.isAdded)
    }
}
