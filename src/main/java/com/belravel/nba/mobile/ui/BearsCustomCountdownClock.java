/*
 * Custom LinearLayout countdown that shows the time left as two single-digit text views per unit:
 * days, hours, minutes and seconds. The constructors inflate the layout and bind the eight views.
 * startCountdown stores the remaining milliseconds in mTimeMs, paints once, and starts an RxJava
 * one-second interval. Each tick, on the main thread, takes 1000 ms off and repaints. A new start
 * cancels the old subscription, as does detaching the view.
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
 * Class to handle display on Android. Uses two digits for each number value (days, hours, minutes, seconds).
 */

public class BearsCustomCountdownClock extends LinearLayout {

    @BindView(R.id.days_value_1)
    TextView mDaysValue1;

    @BindView(R.id.days_value_2)
    TextView mDaysValue2;

    @BindView(R.id.hours_value_1)
    TextView mHoursValue1;

    @BindView(R.id.hours_value_2)
    TextView mHoursValue2;

    @BindView(R.id.minutes_value_1)
    TextView mMinutesValue1;

    @BindView(R.id.minutes_value_2)
    TextView mMinutesValue2;

    @BindView(R.id.seconds_value_1)
    TextView mSecondsValue1;

    @BindView(R.id.seconds_value_2)
    TextView mSecondsValue2;

    private Subscription mCountDownTimer;
    /**
     * Remaining milliseconds; written by startCountdown and each tick, and read by repaint and the
     * stop check.
     */
    private long mTimeMs;

    public BearsCustomCountdownClock(Context context) {
        super(context);
        init();
    }

    public BearsCustomCountdownClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BearsCustomCountdownClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must be inflated into this view before binding, or the lookups by id would
        // find no children.
        inflate(getContext(), R.layout.custom_countdown_clock, this);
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
        // Painting here makes the new value visible at once, since the interval's first tick only
        // comes one second later.
        repaint();
        // stop a previous timer so the clock does not tick more than once per second
        if(mCountDownTimer != null) {
            mCountDownTimer.unsubscribe();
        }
        mCountDownTimer = Observable.interval(1, TimeUnit.SECONDS)
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        // Each tick is passed on and then the stream ends if mTimeMs is already
                        // zero or less; this check runs on the interval's scheduler, before the
                        // hop to the main thread.
                        return mTimeMs <= 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // Example: from 2500 ms the display reads 2 s, then 1 s at 1500, then 0 s
                        // at 500; the next tick gives -500, which is clamped to 0.
                        mTimeMs -= 1000;
                        if(mTimeMs <= 0) {
                            mTimeMs = 0;
                        }
                        BearsCustomCountdownClock.this.repaint();
                    }
                });
    }

    public void repaint() {

        final long timeMs = mTimeMs;
        // Integer division drops leftover milliseconds; 93,784,000 ms gives 1 day, 2 h, 3 min and
        // 4 s, shown as 01 02 03 04.
        final int seconds = (int) (timeMs / 1000) % 60;
        final int minutes = (int) ((timeMs / (1000 * 60)) % 60);
        final int hours = (int) ((timeMs / (1000 * 60 * 60)) % 24);
        final int days = (int) (timeMs / (1000 * 60 * 60 * 24));

        // Tens then ones; from 100 days up the first view holds all but the last digit, so 123
        // days shows as 12 and 3.
        mDaysValue1.setText(String.valueOf(days / 10));
        mDaysValue2.setText(String.valueOf(days % 10));
        mHoursValue1.setText(String.valueOf(hours / 10));
        mHoursValue2.setText(String.valueOf(hours % 10));
        mMinutesValue1.setText(String.valueOf(minutes / 10));
        mMinutesValue2.setText(String.valueOf(minutes % 10));
        mSecondsValue1.setText(String.valueOf(seconds / 10));
        mSecondsValue2.setText(String.valueOf(seconds % 10));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops ticks from updating a detached view; nothing here restarts the timer when the
        // view is attached again.
        if(mCountDownTimer != null) {
            mCountDownTimer.unsubscribe();
        }
    }
}
