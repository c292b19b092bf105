/*
 * Wraps one ImageView in a CardView so the card's rounded corners frame the picture; callers load
 * images straight into imageView.
 */
package com.belravel.nba.mobile.home.cards.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.cardview.widget.CardView

/** A picture with rounded corners: the image goes into imageView. */
class RoundedCardImageView(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {

    /**
     * CENTER_CROP fills the whole card and crops the overflow while keeping the aspect ratio.
     */
    val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
