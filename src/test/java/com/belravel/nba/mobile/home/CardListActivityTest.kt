/*
 * Builds the card list activity with no extras through create, start and resume, and expects it to
 * ask the backend for the home card feed within five seconds.
 */
package com.belravel.nba.mobile.home

import com.belravel.nba.mobile.TestApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardListActivityTest {

    @Test
    fun launcherAsksTheBackendForTheHomeFeed() {
        Robolectric.buildActivity(CardListActivity::class.java).setup()
        assertTrue(TestApplication.waitFor { "GET /cards/home.json" in TestApplication.server.requests })
    }
}
