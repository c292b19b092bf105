package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ui.UiUtils;
import com.belravel.nba.mobile.home.cards.CardStyle;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nfl.bears.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the card holders. A card's layout has an AnalyticsReportingCardView as its root and may
 * hold a ViewGroup card_parent_container for the card's content; updateStyling hands the card's
 * colours to the hooks that each holder overrides for its own views.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final ViewGroup container;
    protected final AnalyticsReportingCardView cardView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        inflater = LayoutInflater.from(context);
        container = itemView.findViewById(R.id.card_parent_container);
        cardView = (AnalyticsReportingCardView) itemView;
    }

    public Context getContext() {
        return context;
    }

    public abstract void bind(ShadowCard card);

    public void updateStyling(CardStyle style) {
        updateBackgroundAndBorderColor(style.getCardBGColor(context), style.getCardBorderColor(context), style.cardCornerRadius.radiusInDp);
        updateCardPrimaryTextColor(style.getCardPrimaryTextColor(context));
        updateCardSecondaryTextColor(style.getCardSecondaryTextColor(context));
        updateCardTertiaryTextColor(style.getCardTertiaryTextColor(context));
        updateCardPrimaryTintColor(style.getCardPrimaryTintColor(context));
        updateCardPrimaryTintTextColor(style.getCardPrimaryTintTextColor(context));
        updateCardSecondaryTintColor(style.getCardSecondaryTintColor(context));
    }

    public void overrideAnalyticsTypeMinor(String analyticsTypeMinor) {
        cardView.analyticsTypeMinor = analyticsTypeMinor;
    }

    /** A tap on the card runs [action]. */
    public void setCardOnClickAction(Function0<Unit> action) {
        cardView.setOnClickListener(v -> action.invoke());
    }

    /** The adapter calls this when the card's view leaves the window. */
    public void onDetachedFromWindow() {
    }

    public void updateBackgroundAndBorderColor(int cardBGColor, int cardBorderColor, int borderRadius) {
        cardView.setCardBackgroundColor(cardBGColor);
        cardView.setRadius(UiUtils.dpToPixels(borderRadius));
    }

    public void updateCardPrimaryTextColor(int color) {
    }

    public void updateCardSecondaryTextColor(int color) {
    }

    public void updateCardTertiaryTextColor(int color) {
    }

    public void updateCardPrimaryTintColor(int color) {
    }

    public void updateCardPrimaryTintTextColor(int color) {
    }

    public void updateCardSecondaryTintColor(int color) {
    }
}
