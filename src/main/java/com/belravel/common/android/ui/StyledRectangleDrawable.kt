@file:JvmName("StyledRectangleDrawable")

package com.belravel.common.android.ui

import android.graphics.drawable.GradientDrawable

/** Styles [drawable] as a rectangle: fill, border of [strokeWidth] dp and corners of [cornerRadius] dp. */
fun getStyledRectangleDrawable(drawable: GradientDrawable, fillColor: Int, strokeColor: Int, strokeWidth: Int, cornerRadius: Int): GradientDrawable {
    drawable.shape = GradientDrawable.RECTANGLE
    drawable.setColor(fillColor)
    drawable.setStroke(UiUtils.dpToPixels(strokeWidth), strokeColor)
    drawable.cornerRadius = UiUtils.dpToPixels(cornerRadius).toFloat()
    return drawable
}
