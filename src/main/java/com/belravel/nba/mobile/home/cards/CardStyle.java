/*
 * Colours come from the feed as text and are turned into colour ints on demand, with each getter
 * supplying the app resource colour to use when the feed value is null or does not parse. The text
 * is trimmed before Color.parseColor, so a value such as " #112233 " still parses. The fallback is
 * read from the given Context's resources with no theme, so the result depends only on the
 * resource values.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;
import android.graphics.Color;

import com.belravel.nfl.bears.R;

/**
 * A card's look as the feed gives it: colours as "#RRGGBB" (the app's card colours where the feed
 * gives none), images, font and corner radius.
 */
public class CardStyle {

    public String cardBGColor;
    public String cardBorderColor;
    public String cardPrimaryTintColor;
    public String cardPrimaryTintTextColor;
    public String cardSecondaryTintColor;
    public String cardTertiaryTintColor;
    public String cardPrimaryTextColor;
    public String cardSecondaryTextColor;
    public String cardTertiaryTextColor;
    public String cardBackgroundImageUrl;
    /**
     * Starts empty rather than null, so readers can test the image without a null check.
     */
    public String cardImage = "";
    public String sponsorLogoUrl;
    public boolean useCustomFont;
    /**
     * A card whose feed omits the radius keeps a radius of 8 dp.
     */
    public CornerRadius cardCornerRadius = new CornerRadius();

    public static class CornerRadius {
        public int radiusInDp = 8;
    }

    /**
     * Only IllegalArgumentException, which Color.parseColor throws for text it does not know,
     * leads to the fallback colour; a null value skips parsing entirely.
     */
    private static int color(Context context, String value, int fallback) {
        if (value != null) {
            try {
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException ignored) {
                // not a colour: the app's own colour applies
            }
        }
        // The null theme means a themed colour resource resolves to its plain value.
        return context.getResources().getColor(fallback, null);
    }

    public int getCardBGColor(Context context) {
        return color(context, cardBGColor, R.color.card_bg);
    }

    /**
     * An unparseable border value such as "border" gives R.color.card_border.
     */
    public int getCardBorderColor(Context context) {
        return color(context, cardBorderColor, R.color.card_border);
    }

    public int getCardPrimaryTintColor(Context context) {
        return color(context, cardPrimaryTintColor, R.color.card_primary_tint);
    }

    public int getCardPrimaryTintTextColor(Context context) {
        // The fallback resource here uses the plural "cards_" name, unlike its neighbours.
        return color(context, cardPrimaryTintTextColor, R.color.cards_primary_tint_text_color);
    }

    public int getCardSecondaryTintColor(Context context) {
        return color(context, cardSecondaryTintColor, R.color.card_secondary_tint);
    }

    public int getCardTertiaryTintColor(Context context) {
        return color(context, cardTertiaryTintColor, R.color.card_tertiary_tint);
    }

    public int getCardPrimaryTextColor(Context context) {
        return color(context, cardPrimaryTextColor, R.color.card_primary_text);
    }

    public int getCardSecondaryTextColor(Context context) {
        return color(context, cardSecondaryTextColor, R.color.card_secondary_text);
    }

    public int getCardTertiaryTextColor(Context context) {
        return color(context, cardTertiaryTextColor, R.color.card_tertiary_text);
    }
}
