package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.ads.AdsData;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems;
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver;

import java.util.HashMap;
import java.util.Map;

/**
 * The card types of the feeds, the class of each type's item, and the getters of those items.
 */
public class Card {

    public static final String TYPE_TOP_CATEGORIES_F6 = "F6";
    public static final String TYPE_TOP_CATEGORIES_F6B = "F6B";
    public static final String TYPE_INLINE_AD_G1 = "G1";
    public static final String TYPE_COUNTDOWN_E23 = "E23";
    public static final String TYPE_HEADLINE_BOX_SCORE = "A1";
    public static final String TYPE_SSO_PROFILE_H15 = "H15";
    public static final String TYPE_WALLET_H19 = "H19";
    public static final String TYPE_WAIVERS_H20 = "H20";

    /** The class that a card type's item is parsed into; types not listed have no item. */
    public static final Map<String, Class<?>> ITEM_CLASSES = new HashMap<>();

    static {
        ITEM_CLASSES.put(TYPE_TOP_CATEGORIES_F6, TopCategoriesCardItems.class);
        ITEM_CLASSES.put(TYPE_TOP_CATEGORIES_F6B, TopCategoriesCardItems.class);
        ITEM_CLASSES.put(TYPE_INLINE_AD_G1, AdsData.Ad.class);
        ITEM_CLASSES.put(TYPE_HEADLINE_BOX_SCORE, BoxScoreData.class);
        ITEM_CLASSES.put(TYPE_SSO_PROFILE_H15, ProfileData.class);
        ITEM_CLASSES.put(TYPE_WAIVERS_H20, AccountWaiver.class);
    }

    private static <T> T item(ShadowCard card, Class<T> itemClass) {
        return itemClass.isInstance(card.item) ? itemClass.cast(card.item) : null;
    }

    public static TopCategoriesCardItems getTopCategoriesCardItems(ShadowCard card) {
        return item(card, TopCategoriesCardItems.class);
    }

    public static AdsData.Ad getInlineAdItem(ShadowCard card) {
        return item(card, AdsData.Ad.class);
    }

    public static BoxScoreData getBoxScoreItem(ShadowCard card) {
        return item(card, BoxScoreData.class);
    }

    public static ProfileData getProfileDataItem(ShadowCard card) {
        return item(card, ProfileData.class);
    }

    public static AccountWaiver getWaiverItem(ShadowCard card) {
        return item(card, AccountWaiver.class);
    }
}
