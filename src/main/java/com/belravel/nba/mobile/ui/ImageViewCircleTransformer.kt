/*
 * A Picasso transformation that returns a new square bitmap holding the circle cut from the middle
 * of the source.
 */
package com.belravel.nba.mobile.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops an image to its largest centred circle (a Picasso transformation). */
class ImageViewCircleTransformer : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The shader is shifted so that the source's centre lands on the square's: a 200×100
        // source gives size 100 and a shift of −50 in x, keeping the middle 100 columns.
        shader.setLocalMatrix(Matrix().apply { setTranslate((size - source.width) / 2f, (size - source.height) / 2f) })
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle()
        return output
    }

    /**
     * The key names this transformation in Picasso's cache keys.
     */
    override fun key() = "circle"
}
