package com.belravel.nba.mobile.media.photos;

/**
 * The gallery screens' names for the kinds of gallery.
 */
public class PhotoThumbsActivity {

    public enum GalleryType {
        PLAYER, MEDIA, INSTAGRAM;

        /** The type a link names, in any case; a media gallery when it names none. */
        public static GalleryType fromString(String type) {
            for (GalleryType galleryType : values()) {
                if (galleryType.name().equalsIgnoreCase(type)) {
                    return galleryType;
                }
            }
            return MEDIA;
        }
    }
}
