package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager;
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsReporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The root of every card: reports the card's impression each time it comes on screen, under the
 * list's analytics names (major, minor) and the card's type minor, or runs the card's own
 * impression action instead.
 */
public class AnalyticsReportingCardView extends CardView {

    public String major;
    public String minor;
    public String analyticsTypeMinor;
    public Function0<Unit> cardImpCustomAction;

    public AnalyticsReportingCardView(Context context) {
        super(context);
    }

    public AnalyticsReportingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedesignAnalyticsReporter getRedesignAnalyticsReporter() {
        return RedesignAnalyticsManager.INSTANCE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cardImpCustomAction != null) {
            cardImpCustomAction.invoke();
        } else {
            getRedesignAnalyticsReporter().reportCardImpressionEvent(major, minor, analyticsTypeMinor);
        }
    }
}
