/*
 * Drives CountdownClock inside a bare Robolectric activity and reads its four value fields to
 * check how a duration is split, that it ticks, and that it stops at zero, including when started
 * from a past date.
 */
package com.belravel.nba.mobile.ui

import android.widget.TextView
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.belravel.nba.mobile.TestApplication
import org.junit.Assert.assertTrue

@RunWith(RobolectricTestRunner::class)
class CountdownClockTest {

    @Test
    fun countsDownEachSecondAndStopsAtZero() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val clock = CountdownClock(activity)
        activity.setContentView(clock)
        fun shown() = listOf(R.id.days_value, R.id.hours_value, R.id.minutes_value, R.id.seconds_value)
            .map { clock.findViewById<TextView>(it).text.toString() }
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, so days, hours, minutes and
        // seconds each show 1.
        clock.startCountdown(90_061_000L)
        assertEquals(listOf("1", "1", "1", "1"), shown())
        // the clock ticks on RxJava's timer, in real time
        assertTrue(TestApplication.waitFor { shown() == listOf("1", "1", "1", "0") })
        // A date already 90 seconds past shows zero in every field at once.
        clock.startCountdown(java.util.Date(System.currentTimeMillis() - 90_000L))
        assertEquals(listOf("0", "0", "0", "0"), shown())
        // A one-second countdown must settle on all zeros and not run below them.
        clock.startCountdown(1_000L)
        assertTrue(TestApplication.waitFor { shown() == listOf("0", "0", "0", "0") })
    }
}
