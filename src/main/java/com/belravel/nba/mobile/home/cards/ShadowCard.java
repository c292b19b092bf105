package com.belravel.nba.mobile.home.cards;

import java.util.HashMap;

/**
 * One card of a feed: its type, look, parameters and extra values, and its item once loaded.
 */
public class ShadowCard {

    /** The card's type, such as "F6" or "G1" (see Card). */
    public String type;
    private CardStyle style = new CardStyle();
    public CardParameters parameters;
    public String analyticsId;
    public String contentType;
    public int carouselPosition;
    public HashMap<String, String> additionalCardData = new HashMap<>();
    /** The card's data: given in the feed ("item") or loaded from parameters.dataPath. */
    public transient Object item;

    public CardStyle getStyle() {
        return style;
    }
}
