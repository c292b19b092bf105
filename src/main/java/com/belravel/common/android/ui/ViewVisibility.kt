/*
 * Visibility helpers; the vararg versions skip null views, hide uses GONE, which frees layout
 * space, while makeInvisible keeps it.
 */
package com.belravel.common.android.ui

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun show(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

fun hide(vararg views: View?) = views.forEach { it?.visibility = View.GONE }

fun makeInvisible(vararg views: View?) = views.forEach { it?.visibility = View.INVISIBLE }
