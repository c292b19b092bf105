package com.belravel.nba.mobile.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nfl.bears.R;

/**
 * Assigns CountdownClock's four unit text views by resource id and nulls them on unbind; the
 * one-argument constructor searches the clock itself.
 */
public class CountdownClock_ViewBinding implements Unbinder {
  private CountdownClock target;

  public CountdownClock_ViewBinding(CountdownClock target) {
    this(target, target);
  }

  public CountdownClock_ViewBinding(CountdownClock target, View source) {
    this.target = target;

    target.mDays = Utils.findRequiredViewAsType(source, R.id.days_value, "field 'mDays'", TextView.class);
    target.mHours = Utils.findRequiredViewAsType(source, R.id.hours_value, "field 'mHours'", TextView.class);
    target.mMinutes = Utils.findRequiredViewAsType(source, R.id.minutes_value, "field 'mMinutes'", TextView.class);
    target.mSeconds = Utils.findRequiredViewAsType(source, R.id.seconds_value, "field 'mSeconds'", TextView.class);
  }

  @Override
  public void unbind() {
    CountdownClock target = this.target;
    // A second unbind throws here, since the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDays = null;
    target.mHours = null;
    target.mMinutes = null;
    target.mSeconds = null;
  }
}
