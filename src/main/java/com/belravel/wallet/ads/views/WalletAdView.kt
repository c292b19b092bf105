package com.belravel.wallet.ads.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame every wallet ad is drawn in. */
open class WalletAdView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr)
