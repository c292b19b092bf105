package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.xml.Node;

/**
 * A tile of the gallery: a photo of the feed (a Photo element: Id attribute, Thumbnail, Url and
 * Caption children) or one image of a tile ad.
 */
public class Photo {

    public String id;
    public boolean isAd;
    public String thumbUrl;
    public String url;
    public String caption;

    public Photo(Node node) {
        id = node.getAttributeWithName("Id");
        thumbUrl = node.getTextForChild("Thumbnail");
        url = node.getTextForChild("Url");
        caption = node.getTextForChild("Caption");
    }

    /** Image index of the tile ad adId, whose taps go to clickthroughUrl. */
    public Photo(String imgUrl, String clickthroughUrl, String adId, int index) {
        id = adId;
        isAd = true;
        thumbUrl = imgUrl;
        url = imgUrl;
    }
}
