/*
 * Holds the views of layout promotions_offer_button, looked up once when the binding is built: the
 * title text, and the root itself as the button's container.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belravel.nfl.bears.R;

/**
 * The data binding of layout promotions_offer_button, whose root is the button's container.
 */
public class PromotionsOfferButtonBinding extends ViewDataBinding {

    public final TextView promotionsButtonTitle;
    public final View promotionButtonContainer;

    public PromotionsOfferButtonBinding(Object bindingComponent, View root) {
        // The zero tells the base class that this binding observes no local fields, so no field
        // change can ever mark it as having pending bindings.
        super(bindingComponent, root, 0);
        promotionsButtonTitle = root.findViewById(R.id.promotions_button_title);
        promotionButtonContainer = root;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Refuses every variable id, so setting a variable through the generic binding API has no
        // effect on this layout.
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
