/*
 * Two ImageLoader implementations, one for each ImageLoadingLibrary value. Picasso uses its global
 * instance and ignores the context, while Glide ties each request to the given context.
 */
package com.belravel.wallet.ui.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso

/** The image libraries the wallet can load its images with. */
enum class ImageLoadingLibrary {
    PICASSO,
    GLIDE
}

object PicassoLoader : ImageLoader {
    override fun loadImageFromUrl(context: Context, imageUrl: String?, imageView: ImageView) {
        // The URL is passed on as given, null included.
        Picasso.get().load(imageUrl).into(imageView)
    }

    override fun loadImageFromDrawable(context: Context, drawableId: Int, imageView: ImageView) {
        Picasso.get().load(drawableId).into(imageView)
    }
}

object GlideLoader : ImageLoader {
    override fun loadImageFromUrl(context: Context, imageUrl: String?, imageView: ImageView) {
        Glide.with(context).load(imageUrl).into(imageView)
    }

    override fun loadImageFromDrawable(context: Context, drawableId: Int, imageView: ImageView) {
        Glide.with(context).load(drawableId).into(imageView)
    }
}
