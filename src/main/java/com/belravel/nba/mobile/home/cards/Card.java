/*
 * Card type codes from the feeds are mapped to the class that each type's item is parsed into, and
 * typed getters hand back a ShadowCard's item as that class. One class can serve several types: F6
 * and F6B share TopCategoriesCardItems, and five loyalty types share LoyaltyHubProgram. The
 * getters check only the item's class, never card.type, so a card whose item is missing or of
 * another class gives null instead of a cast error.
 */
package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.ads.AdsData;
import com.belravel.loyalty.model.achievement.Achievement;
import com.belravel.loyalty.model.history.AchievementHistory;
import com.belravel.loyalty.model.history.LoyaltyTransaction;
import com.belravel.loyalty.model.program.LoyaltyHubProgram;
import com.belravel.loyalty.model.program.PointHistory;
import com.belravel.loyalty.model.voucher.VoucherHistory;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.data.PromotionEntry;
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
    /**
     * E23, H19 and G1's neighbours are listed here, but E23 and H19 get no entry in ITEM_CLASSES,
     * so their cards carry no parsed item.
     */
    public static final String TYPE_COUNTDOWN_E23 = "E23";
    public static final String TYPE_HEADLINE_BOX_SCORE = "A1";
    public static final String TYPE_SSO_PROFILE_H15 = "H15";
    public static final String TYPE_WALLET_H19 = "H19";
    public static final String TYPE_LOYALTY_H14 = "H14";
    public static final String TYPE_LOYALTY_ACHIEVEMENT_H21 = "H21";
    public static final String TYPE_LOYALTY_VOUCHER_H22 = "H22";
    public static final String TYPE_LOYALTY_H23 = "H23";
    public static final String TYPE_LOYALTY_H24 = "H24";
    public static final String TYPE_LOYALTY_H25 = "H25";
    public static final String TYPE_LOYALTY_ACTIVITY_H26 = "H26";
    public static final String TYPE_LOYALTY_POINT_HISTORY_H26N = "H26N";
    public static final String TYPE_LOYALTY_VOUCHER_ACTIVITY_H26P = "H26P";
    public static final String TYPE_LOYALTY_REWARD_TRANSACTION_H26R = "H26R";
    public static final String TYPE_LOYALTY_H27 = "H27";
    public static final String TYPE_PICKS_ACTIVITY_G57 = "G57";
    public static final String TYPE_WAIVERS_H20 = "H20";

    /** The class that a card type's item is parsed into; types not listed have no item. */
    public static final Map<String, Class<?>> ITEM_CLASSES = new HashMap<>();

    static {
        // Both top-categories variants parse into the same class, so getTopCategoriesCardItems
        // serves either one.
        ITEM_CLASSES.put(TYPE_TOP_CATEGORIES_F6, TopCategoriesCardItems.class);
        ITEM_CLASSES.put(TYPE_TOP_CATEGORIES_F6B, TopCategoriesCardItems.class);
        ITEM_CLASSES.put(TYPE_INLINE_AD_G1, AdsData.Ad.class);
        ITEM_CLASSES.put(TYPE_HEADLINE_BOX_SCORE, BoxScoreData.class);
        ITEM_CLASSES.put(TYPE_SSO_PROFILE_H15, ProfileData.class);
        // Each of these five types gets the same item class, so getLoyaltyHubProgramItem returns
        // an item for any of them.
        for (String type : new String[]{TYPE_LOYALTY_H14, TYPE_LOYALTY_H23, TYPE_LOYALTY_H24, TYPE_LOYALTY_H25, TYPE_LOYALTY_H27}) {
            ITEM_CLASSES.put(type, LoyaltyHubProgram.class);
        }
        ITEM_CLASSES.put(TYPE_LOYALTY_ACHIEVEMENT_H21, Achievement.class);
        ITEM_CLASSES.put(TYPE_LOYALTY_ACTIVITY_H26, AchievementHistory.class);
        ITEM_CLASSES.put(TYPE_LOYALTY_POINT_HISTORY_H26N, PointHistory.class);
        ITEM_CLASSES.put(TYPE_LOYALTY_VOUCHER_ACTIVITY_H26P, VoucherHistory.class);
        ITEM_CLASSES.put(TYPE_LOYALTY_REWARD_TRANSACTION_H26R, LoyaltyTransaction.class);
        ITEM_CLASSES.put(TYPE_PICKS_ACTIVITY_G57, PromotionEntry.class);
        // A type code added above needs its own line here, or its cards keep a null item.
        ITEM_CLASSES.put(TYPE_WAIVERS_H20, AccountWaiver.class);
    }

    /**
     * isInstance is false for null, so a card with no item yet gives null. For example, a G1 card
     * holding an AdsData.Ad passed to getBoxScoreItem also gives null, not an exception. A null
     * card itself throws when its item is read.
     */
    private static <T> T item(ShadowCard card, Class<T> itemClass) {
        return itemClass.isInstance(card.item) ? itemClass.cast(card.item) : null;
    }

    public static TopCategoriesCardItems getTopCategoriesCardItems(ShadowCard card) {
        return item(card, TopCategoriesCardItems.class);
    }

    public static AdsData.Ad getInlineAdItem(ShadowCard card) {
        return item(card, AdsData.Ad.class);
    }

    /**
     * The class alone decides the result, so any card whose item is BoxScoreData qualifies,
     * whatever its type string.
     */
    public static BoxScoreData getBoxScoreItem(ShadowCard card) {
        return item(card, BoxScoreData.class);
    }

    public static ProfileData getProfileDataItem(ShadowCard card) {
        return item(card, ProfileData.class);
    }

    public static LoyaltyHubProgram getLoyaltyHubProgramItem(ShadowCard card) {
        return item(card, LoyaltyHubProgram.class);
    }

    public static Achievement getLoyaltyAchievementItem(ShadowCard card) {
        return item(card, Achievement.class);
    }

    public static AchievementHistory getLoyaltyActivityItem(ShadowCard card) {
        return item(card, AchievementHistory.class);
    }

    public static PointHistory getLoyaltyPointHistoryItem(ShadowCard card) {
        return item(card, PointHistory.class);
    }

    public static VoucherHistory getLoyaltyVoucherActivityItem(ShadowCard card) {
        return item(card, VoucherHistory.class);
    }

    public static LoyaltyTransaction getLoyaltyRewardTransactionItem(ShadowCard card) {
        return item(card, LoyaltyTransaction.class);
    }

    public static PromotionEntry getPromotionEntryItem(ShadowCard card) {
        return item(card, PromotionEntry.class);
    }

    /**
     * Returns null until an item has been loaded into the card, for example through
     * parameters.dataPath.
     */
    public static AccountWaiver getWaiverItem(ShadowCard card) {
        return item(card, AccountWaiver.class);
    }
}
