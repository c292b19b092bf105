package com.belravel.common.android.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/** A TextView whose text shrinks (down to 8sp) to fit its bounds. */
class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        val max = (textSize / resources.displayMetrics.scaledDensity).toInt().coerceAtLeast(9)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, max, 1, TypedValue.COMPLEX_UNIT_SP)
    }
}
