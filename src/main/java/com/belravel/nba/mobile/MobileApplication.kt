package com.belravel.nba.mobile

import com.belravel.common.android.application.BaseApplication
import com.squareup.picasso.Picasso

/**
 * The app's Application: what the code expects done once at start.
 */
open class MobileApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
    }
}
