/*
 * Opens photo galleries through feature links and checks their grids. It checks the tile count
 * including tile ads, which positions the ads fill, what photo and ad tiles open, and that ads too
 * big for a gallery are left out. gallery waits until the adapter has the expected count and the
 * last tile has a holder, so tap can find any position. adPositions taps every tile and keeps the
 * positions that do not open the slideshow.
 */
package com.belravel.nba.mobile.media.photos

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RedesignPhotoThumbsActivityTest {

    /** Opens the gallery of the link's [query] and waits for its [tiles] tiles, photos and ad. */
    private fun gallery(query: String, tiles: Int): Activity {
        val link = "yc:/feature/PHOTO_THUMBS?$query"
        val activity = HomeFeed.open(YCUrlResolver.get().intentForUrl(link, RuntimeEnvironment.getApplication(),
            URLResolver.LaunchType.DO_NOT_LAUNCH)!!)
        val grid = activity.findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        // Waiting for the last holder as well ensures every position is laid out before any tap.
        assertTrue(waitFor { grid.adapter!!.itemCount == tiles && grid.findViewHolderForAdapterPosition(tiles - 1) != null })
        return activity
    }

    /** Taps the tile at [position]: what it opens. */
    private fun tap(gallery: Activity, position: Int): Intent {
        gallery.findViewById<RecyclerView>(R.id.thumbs_recycler_view).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // nextStartedActivity consumes the intent, so each tap reads only the intent it started.
        return shadowOf(gallery).nextStartedActivity
    }

    private fun adPositions(gallery: Activity, tiles: Int) =
        (0 until tiles).filter { tap(gallery, it).component!!.className != PhotoSlideshowActivity::class.java.name }

    @Test
    fun aPhotoTappedBesideA2x2AdOpensInTheSlideshow() {
        // Fourteen tiles: ten photos plus the four tiles of a 2x2 ad.
        val gallery = gallery("gallery_type=MEDIA&gallery_id=camp", 14)
        assertTrue("The first week of training camp." in HomeFeed.texts(gallery.window.decorView))
        // Positions 0 to 3 are photos and 4 and 5 belong to the ad, so tile 6 is the fifth photo,
        // which the slideshow labels Photo 5.
        val slideshow = HomeFeed.open(tap(gallery, 6))
        assertTrue(waitFor { HomeFeed.texts(slideshow.window.decorView) == listOf("Training camp", "Photo 5") })
    }

    @Test
    fun tileAdsFillTheirGridPositionsAndOpenTheirLinks() {
        val camp = gallery("gallery_type=MEDIA&gallery_id=camp", 14)
        // Camp's 2x2 ad fills 4, 5, 8 and 9, a square two wide and two high in rows of four.
        // Draft's ad fills 4 to 7, one whole row.
        assertEquals(listOf(4, 5, 8, 9), adPositions(camp, 14))
        assertEquals(WebActivity::class.java.name, tap(camp, 8).component!!.className)
        // Ten tiles: six photos plus four ad tiles.
        val draft = gallery("gallery_type=MEDIA&gallery_id=draft", 10)
        assertEquals(listOf(4, 5, 6, 7), adPositions(draft, 10))
        assertEquals(MessageCenterActivity::class.java.name, tap(draft, 7).component!!.className)
    }

    @Test
    fun tileAdsThatDoNotFitTheGalleryAreLeftOut() {
        // a 4x1 ad at row 2 needs eight photos, a 2x2 ad from row 2 ten
        val ad = RedesignPhotoThumbsActivity::class.java.getDeclaredField("galleryTileAd").apply { isAccessible = true }
        // Five and eight photos, each fewer than its ad needs.
        listOf("gallery_type=PLAYER&player_id=32" to 5, "gallery_type=MEDIA&gallery_id=preseason" to 8).forEach { (query, photos) ->
            val gallery = gallery(query, photos)
            assertTrue(waitFor { ad.get(gallery) != null })
            assertEquals(photos, gallery.findViewById<RecyclerView>(R.id.thumbs_recycler_view).adapter!!.itemCount)
        }
    }

    @Test
    fun playerAndInstagramGalleriesLoadTheirOwnFeeds() {
        val player = gallery("gallery_type=PLAYER&player_id=32", 5)
        assertTrue("The season of number 32." in HomeFeed.texts(player.window.decorView))
        // The Instagram gallery has four tiles, with no ad among them.
        val instagram = gallery("gallery_type=INSTAGRAM&gallery_id=chicagobears", 4)
        assertTrue("The team's latest posts." in HomeFeed.texts(instagram.window.decorView))
    }
}
