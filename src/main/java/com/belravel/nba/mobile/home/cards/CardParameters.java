package com.belravel.nba.mobile.home.cards;

/**
 * A card's parameters: the feature that its actions need the user signed in for, and where its
 * data is loaded from.
 */
public class CardParameters {
    public String authFeatureID;
    /** Backend path of the card's item, for cards whose feed entry carries none. */
    public String dataPath;
}
