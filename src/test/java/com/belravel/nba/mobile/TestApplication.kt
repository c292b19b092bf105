package com.belravel.nba.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belravel.common.android.onboarding.intructionaloverlay.InstructionalOverlayManager
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import com.belravel.stubs.StubBackend
import com.squareup.picasso.Picasso
import org.robolectric.shadows.ShadowLooper

/** The app as tests run it: a fresh stand-in backend on a free loopback port for each test. */
class TestApplication : MobileApplication() {

    override fun onCreate() {
        backend?.stop()
        backend = StubBackend.start().also { System.setProperty(BaseConfig.BACKEND_URL_PROPERTY, it.url) }
        // A device creates the app once; tests create it for each test, so Picasso's singleton goes.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // So is the wallet's start.
        YCWalletIntegration.initialized = false
        // So does the overlay feed of the last test, with its delivery that the end of that test cut off.
        InstructionalOverlayManager.getInstance()?.overlays?.let { feed ->
            val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
            LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }.set(feed, notSet)
            (feed as MutableLiveData).value = null
        }
        super.onCreate()
    }

    companion object {
        var backend: StubBackend? = null

        val server: StubBackend get() = backend!!

        /** Runs the main looper until [done] holds, for at most five seconds. */
        fun waitFor(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 5000
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                if (done()) return true
                Thread.sleep(20)
            }
            return done()
        }
    }
}
