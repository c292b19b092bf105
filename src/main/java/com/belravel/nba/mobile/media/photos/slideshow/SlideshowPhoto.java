/*
 * Copies a Photo's url and caption into a Serializable value, since Photo itself is not, so that a
 * list of them can go through an Intent.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import com.belravel.nba.mobile.media.photos.data.Photo;

import java.io.Serializable;

/**
 * A photo as the slideshow shows it.
 */
public class SlideshowPhoto implements Serializable {

    public final String url;
    public final String caption;

    public SlideshowPhoto(Photo photo) {
        url = photo.url;
        caption = photo.caption;
    }
}
