/*
 * Defines one interface for loading images into an ImageView; callers get an implementation from
 * getInstance, which returns PicassoLoader or GlideLoader depending on the library requested.
 */
package com.belravel.wallet.ui.util

import android.content.Context
import android.widget.ImageView

interface ImageLoader {

    companion object {
        /**
         * With no argument this returns PicassoLoader, and every library value must be handled
         * here because the when is used as the return value.
         */
        fun getInstance(imageLoadingLibrary: ImageLoadingLibrary = ImageLoadingLibrary.PICASSO) : ImageLoader {
            return when(imageLoadingLibrary) {
                ImageLoadingLibrary.PICASSO -> PicassoLoader
                ImageLoadingLibrary.GLIDE -> GlideLoader
            }
        }
    }

    fun loadImageFromUrl(context: Context, imageUrl: String?, imageView: ImageView)

    fun loadImageFromDrawable(context: Context, drawableId: Int, imageView: ImageView)
}
