package com.belravel.nba.mobile.promotions.model.promotion;

import android.content.Context;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.nfl.bears.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;

/**
 * How an offer is redeemed: a code shown as an image, a QR code or text, and until when.
 */
public class Code implements Serializable {

    public enum CodeType { IMAGE, QR, TEXT }

    private String title;
    private CodeType type;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("qr_code")
    private String qrCode;
    @SerializedName("text_code")
    private String textCode;
    /** ISO 8601; none for an offer that does not expire. */
    @SerializedName("expires_at")
    private String expiresAt;
    @SerializedName("landing_subtitle")
    private String landingSubtitle;

    public String getTitle() {
        return title;
    }

    public CodeType getPromotionsCodeType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTextCode() {
        return textCode;
    }

    public String getLandingSubtitle() {
        return landingSubtitle;
    }

    /** "Expires" and the date, or "" when the offer does not expire. */
    public String getOfferExpireText(Context context) {
        if (expiresAt == null) {
            return "";
        }
        try {
            return context.getString(R.string.promotions_offer_expires,
                    DateFormatter.formatDate(DateFormatter.parseIso8601(expiresAt), "MMM d, yyyy"));
        } catch (ParseException e) {
            return "";
        }
    }
}
