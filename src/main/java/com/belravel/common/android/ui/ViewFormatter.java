package com.belravel.common.android.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts content into views, skipping views that a layout lacks.
 */
public class ViewFormatter {

    public void formatImageView(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
