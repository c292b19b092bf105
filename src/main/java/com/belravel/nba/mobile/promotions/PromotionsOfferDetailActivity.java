/*
 * Shows one promotion passed in through the launching intent: the first of its codes sets the
 * title, an optional image or generated QR code, a tap-to-copy text code and an expiry line, while
 * each offer button and a share action are added below. onCreate does all the work in one pass
 * over the Promotion. It first inflates the layout into the menu frame, then returns early with
 * the layout left as inflated when the extra is absent or null. The share launcher takes its
 * analytics strings from this activity, so the offer must be read before the launcher is built.
 */
package com.belravel.nba.mobile.promotions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.newloyalty.model.achievement.Button;
import com.belravel.nba.mobile.promotions.model.promotion.Code;
import com.belravel.nba.mobile.promotions.model.promotion.Promotion;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.databinding.PromotionsOfferButtonBinding;
import com.belravel.nba.mobileapp.databinding.PromotionsOfferDetailPageBinding;
import com.belravel.nfl.bears.R;

public class PromotionsOfferDetailActivity extends YinzMenuActivity {

    /**
     * Binding for the detail page layout; set in onCreate before any view is touched.
     */
    PromotionsOfferDetailPageBinding mBinding;
    /**
     * Promotion read from the intent; stays null when the extra is missing, which
     * getAnalyticsMinorString relies on.
     */
    Promotion offer;

    /**
     * Intent extra key under which callers put the Promotion as a Serializable.
     */
    public static final String PARAM_OFFER = "promotions offer detail activity param offer";

    private ShareLauncher mShareLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        mBinding = DataBindingUtil.inflate(inflater,
                R.layout.promotions_offer_detail_page, super.getFrame(), false);
        setContentView(mBinding.getRoot());

        if (!getIntent().hasExtra(PARAM_OFFER)) {
            return;
        }

        // Assigned before the share launcher is built so that getAnalyticsMinorString returns this
        // offer's id instead of null.
        offer = (Promotion) getIntent().getSerializableExtra(PARAM_OFFER);

        // Set up share sheet
        mShareLauncher = new ShareLauncher(this, getAnalyticsMajorString(),
                getAnalyticsMinorString());
        mShareLauncher.setShareData(offer);

        if (offer == null) {
            return;
        }

        mBinding.setPromotion(offer);

        // Only the first code is shown; an offer with no codes takes the else branch, which uses
        // the offer title and hides the expiry line.
        if (!offer.getCodes().isEmpty()) {
            Code code = offer.getCodes().get(0);

            // Set title
            mBinding.promotionOfferTitle.setText(code.getTitle());

            // Both code views start hidden, and each is shown again only when its type matches and
            // its data is present.
            mBinding.promotionOfferCode.setVisibility(View.GONE);
            mBinding.promotionOfferImage.setVisibility(View.GONE);

            if (code.getPromotionsCodeType() == Code.CodeType.IMAGE) {
                if (!TextUtils.isEmpty(code.getImageUrl())) {
                    Glide
                        .with(this)
                        .load(code.getImageUrl())
                        .into(mBinding.promotionOfferImage);

                    mBinding.promotionOfferImage.setVisibility(View.VISIBLE);
                } else {
                    mBinding.promotionOfferImage.setVisibility(View.GONE);
                }
            } else {
                mBinding.promotionOfferImage.setVisibility(View.GONE);
            }

            if (code.getPromotionsCodeType() == Code.CodeType.QR) {
                if (!TextUtils.isEmpty(code.getQrCode())) {
                    // Renders the QR payload as a 200 by 200 bitmap; if that returns null the view
                    // stays hidden from the step above.
                    Bitmap qrCodeImage = UiUtils.getQRCodeBitmap(code.getQrCode(), 200, 200);

                    if (qrCodeImage != null) {
                        mBinding.promotionOfferCode.setImageBitmap(qrCodeImage);
                        mBinding.promotionOfferCode.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBinding.promotionOfferCode.setVisibility(View.GONE);
                }
            } else {
                mBinding.promotionOfferCode.setVisibility(View.GONE);
            }



            // The text code does not depend on the code type, so an image or QR code can also show
            // a copyable text code.
            if (TextUtils.isEmpty(code.getTextCode())) {
                mBinding.promotionsOfferTextCodeContainer.setVisibility(View.GONE);
            } else {
                GradientDrawable drawable = (GradientDrawable) mBinding.promotionsOfferTextCodeContainer.getBackground();
                drawable.setColor(getColor(R.color.cards_border_color));
                mBinding.promotionsOfferTextCodeContainer.setBackground(drawable);
                mBinding.promotionsOfferTextCodeContainer.setVisibility(View.VISIBLE);
                mBinding.promotionsOfferTextCode.setText(code.getTextCode());
                mBinding.promotionsOfferTextCode.setTextColor(getColor(R.color.cards_tint_primary_color));
                // Tapping copies the plain text code to the system clipboard and confirms with a
                // long toast that repeats the code.
                mBinding.promotionsOfferTextCodeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Offer Code", code.getTextCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(PromotionsOfferDetailActivity.this, code.getTextCode() + " copied to clipboard", Toast.LENGTH_LONG).show();
                    }
                });
            }

            //Expiration
            String expirationText = code.getOfferExpireText(this);

            // Joins expiry text and landing subtitle with a bar, so expiry "Ends Sunday" and
            // subtitle "In store only" give "Ends Sunday | In store only". If either is empty the
            // other is used alone, and the line is made visible even when both are empty.
            if (TextUtils.isEmpty(expirationText)) {
                expirationText = code.getLandingSubtitle();
            } else {
                if (!TextUtils.isEmpty(code.getLandingSubtitle())) {
                    expirationText = expirationText + " | " + code.getLandingSubtitle();
                }
            }

            mBinding.promotionOfferExpiration.setText(expirationText);
            mBinding.promotionOfferExpiration.setVisibility(View.VISIBLE);
        } else {
            mBinding.promotionOfferExpiration.setVisibility(View.GONE);
            mBinding.promotionOfferTitle.setText(offer.getTitle());
        }

        // One button view per offer button; the container is made visible only inside the loop, so
        // an empty list leaves it as the layout set it.
        for (Button offerButton: offer.getButtons()) {
            mBinding.promotionOfferButtonContainer.setVisibility(View.VISIBLE);
            PromotionsOfferButtonBinding button = DataBindingUtil.inflate(LayoutInflater.from(this),
                    R.layout.promotions_offer_button, mBinding.promotionOfferButtonContainer, false);
            button.promotionsButtonTitle.setText(offerButton.getLabel());

            if (offerButton.getFilled()) {
                // Filled buttons use the tint colour as fill with contrasting text. Outlined ones
                // get a 1 px tint stroke, a transparent fill and tint text. Both casts need a
                // GradientDrawable background, mutated so that one button's colours don't reach
                // the others that share the drawable.
                GradientDrawable background = (GradientDrawable) button.promotionButtonContainer.getBackground().mutate();
                background.setColor(getColor(R.color.cards_tint_primary_color));
                button.promotionButtonContainer.setBackground(background);
                button.promotionsButtonTitle.setTextColor(getColor(R.color.cards_primary_tint_text_color));
            } else {
                GradientDrawable background = (GradientDrawable) button.promotionButtonContainer.getBackground().mutate();
                background.setStroke(1, getColor(R.color.cards_tint_primary_color));
                background.setColor(Color.TRANSPARENT);
                button.promotionButtonContainer.setBackground(background);
                button.promotionsButtonTitle.setTextColor(getColor(R.color.cards_tint_primary_color));
            }

            // Each button's link goes through the app-wide URL resolver with the tapped view's
            // context.
            button.promotionButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YCUrlResolver.get().resolveUrl(offerButton.getLink(), v.getContext());
                }
            });

            mBinding.promotionOfferButtonContainer.addView(button.getRoot());
        }

        // The share action appears only when the offer's social settings mark it shareable; it
        // opens the system share sheet with the data given to the launcher above.
        if (offer.getSocial().isShareable) {
            mBinding.promotionOfferShare.setVisibility(View.VISIBLE);
            mBinding.promotionOfferShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareLauncher.systemShare();
                }
            });
        } else {
            mBinding.promotionOfferShare.setVisibility(View.GONE);
        }
    }

    @Override
    protected void populateTitlebar() {
        // Runs after the base title bar setup so the single-space title replaces whatever the base
        // class set.
        super.populateTitlebar();
        setTitle(" ");
    }

    @Override
    public String getAnalyticsMajorString() {
        return "OFFER_DETAILS";
    }

    @Override
    public String getAnalyticsMinorString() {
        // No minor string until an offer is given.
        return offer != null ? offer.getId() : null;
    }
}
