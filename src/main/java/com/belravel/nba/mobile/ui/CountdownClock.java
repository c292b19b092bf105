/*
 * Custom LinearLayout countdown that shows days, hours, minutes and seconds left, one text view
 * per unit. startCountdown sets mTimeMs and paints at once. An RxJava one-second interval then
 * takes 1000 ms off per tick on the main thread and repaints. A new start cancels the previous
 * timer, and detaching the view cancels it too.
 */
package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.nfl.bears.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Class to handle display on Android.
 */

public class CountdownClock extends LinearLayout {

    @BindView(R.id.days_value)
    TextView mDays;

    @BindView(R.id.hours_value)
    TextView mHours;

    @BindView(R.id.minutes_value)
    TextView mMinutes;

    @BindView(R.id.seconds_value)
    TextView mSeconds;

    private Subscription mCountDownTimer;
    private long mTimeMs;

    public CountdownClock(Context context) {
        super(context);
        init();
    }

    public CountdownClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating must come before binding so the ids resolve to child views.
        inflate(getContext(), R.layout.countdown_clock, this);
        ButterKnife.bind(this);
    }

    public void startCountdown(Date date) {
        long timeDiff = 0;
        if(date != null) {
            // A past date starts at 0, as the tick clamps it. A null date shows zero.
            timeDiff = Math.max(0, date.getTime() - System.currentTimeMillis());
        }
        startCountdown(timeDiff);
    }

    public void startCountdown(final long timeMs) {
        mTimeMs = timeMs;
        // This shows the start value at once instead of after the first one-second tick.
        repaint();
        // stop a previous timer so the clock does not tick more than once per second
        if(mCountDownTimer != null) {
            mCountDownTimer.unsubscribe();
        }
        mCountDownTimer = Observable.interval(1, TimeUnit.SECONDS)
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        // The tick is still passed on, then the stream completes once the
                        // remaining time reads zero or less.
                        return mTimeMs <= 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // Example: 2500 ms goes 1500, 500, then -500, which is clamped to 0 so the
                        // display never goes negative.
                        mTimeMs -= 1000;
                        if(mTimeMs <= 0) {
                            mTimeMs = 0;
                        }
                        CountdownClock.this.repaint();
                    }
                });
    }

    public void repaint() {

        final long timeMs = mTimeMs;
        // Example: 93,784,000 ms gives 1 day, 2 h, 3 min and 4 s, shown as 1, 2, 3, 4 with no
        // leading zeros; days have no upper wrap.
        final int seconds = (int) (timeMs / 1000) % 60;
        final int minutes = (int) ((timeMs / (1000 * 60)) % 60);
        final int hours = (int) ((timeMs / (1000 * 60 * 60)) % 24);
        final int days = (int) (timeMs / (1000 * 60 * 60 * 24));

        mDays.setText(String.valueOf(days));
        mHours.setText(String.valueOf(hours));
        mMinutes.setText(String.valueOf(minutes));
        mSeconds.setText(String.valueOf(seconds));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, ticks stop reaching the views; startCountdown must be called again to
        // resume.
        if(mCountDownTimer != null) {
            mCountDownTimer.unsubscribe();
        }
    }
}
