/*
 * Converts dp to pixels with the system display density, and renders QR codes into bitmaps.
 */
package com.belravel.common.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class UiUtils {

    public static int dpToPixels(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, giving 8 pixels.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A black on white QR code of text, width by height pixels; null when text cannot be one. */
    public static Bitmap getQRCodeBitmap(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // RGB_565 has no alpha and takes two bytes a pixel, enough for black and white.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Empty text or a width or height below 1 ends here, yielding null.
            return null;
        }
    }
}
