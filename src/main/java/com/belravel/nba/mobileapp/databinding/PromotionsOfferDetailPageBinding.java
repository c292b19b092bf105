/*
 * Finds each view of the detail page once, in the constructor, and exposes it as a final field; an
 * id absent from the inflated layout leaves its field null. The promotion is kept apart from the
 * views: it observes no fields and has no binding work to run, so storing a promotion never
 * changes what any view shows.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobile.promotions.model.promotion.Promotion;
import com.belravel.nfl.bears.R;

/**
 * The data binding of layout promotions_offer_detail_page, whose variable is promotion; its
 * views are filled by the screen, so no expression binds the variable.
 */
public class PromotionsOfferDetailPageBinding extends ViewDataBinding {

    public final TextView promotionOfferTitle;
    public final ImageView promotionOfferCode;
    public final ImageView promotionOfferImage;
    public final View promotionsOfferTextCodeContainer;
    public final TextView promotionsOfferTextCode;
    public final TextView promotionOfferExpiration;
    public final ViewGroup promotionOfferButtonContainer;
    public final View promotionOfferShare;
    protected Promotion mPromotion;

    public PromotionsOfferDetailPageBinding(Object bindingComponent, View root) {
        // Zero observed local fields, so onFieldChange is never reached with real data and answers
        // false.
        super(bindingComponent, root, 0);
        promotionOfferTitle = root.findViewById(R.id.promotion_offer_title);
        promotionOfferCode = root.findViewById(R.id.promotion_offer_code);
        promotionOfferImage = root.findViewById(R.id.promotion_offer_image);
        promotionsOfferTextCodeContainer = root.findViewById(R.id.promotions_offer_text_code_container);
        promotionsOfferTextCode = root.findViewById(R.id.promotions_offer_text_code);
        promotionOfferExpiration = root.findViewById(R.id.promotion_offer_expiration);
        // The field's type makes the generic findViewById cast its result, so a view with this id
        // that is not a ViewGroup throws ClassCastException here.
        promotionOfferButtonContainer = root.findViewById(R.id.promotion_offer_button_container);
        promotionOfferShare = root.findViewById(R.id.promotion_offer_share);
    }

    public void setPromotion(Promotion promotion) {
        // setVariable refuses every id, so only a direct call to this setter reaches mPromotion.
        mPromotion = promotion;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
