package com.belravel.common.android.ads;

/**
 * What an ad of the feeds is made of.
 */
public class AdData {

    public enum Type {
        IMAGE, DOUBLECLICK;

        /** The type a feed names, case-insensitively; anything else is an image ad. */
        public static Type fromString(String type) {
            return "DOUBLECLICK".equalsIgnoreCase(type) ? DOUBLECLICK : IMAGE;
        }
    }
}
