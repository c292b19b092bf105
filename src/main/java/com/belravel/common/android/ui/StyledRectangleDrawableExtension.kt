/*
 * Lets Kotlin callers style a GradientDrawable as the receiver; it changes and returns that same
 * drawable.
 */
@file:JvmName("StyledRectangleDrawableExtension")

package com.belravel.common.android.ui

import android.graphics.drawable.GradientDrawable

fun GradientDrawable.getStyledRectangleDrawable(fillColor: Int, strokeColor: Int, strokeWidth: Int, cornerRadius: Int): GradientDrawable =
    getStyledRectangleDrawable(this, fillColor, strokeColor, strokeWidth, cornerRadius)
