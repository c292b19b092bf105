/*
 * Assigns the eight digit views of BearsCustomCountdownClock to its fields by resource id and
 * clears them again on unbind. The one-argument constructor searches the clock itself. Each lookup
 * goes through ButterKnife's Utils, which uses the quoted field name in the error it raises when a
 * view is missing or has the wrong type.
 */
package com.belravel.nba.mobile.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nfl.bears.R;

public class BearsCustomCountdownClock_ViewBinding implements Unbinder {
  private BearsCustomCountdownClock target;

  public BearsCustomCountdownClock_ViewBinding(BearsCustomCountdownClock target) {
    this(target, target);
  }

  public BearsCustomCountdownClock_ViewBinding(BearsCustomCountdownClock target, View source) {
    // Kept so that unbind knows whose fields to clear.
    this.target = target;

    target.mDaysValue1 = Utils.findRequiredViewAsType(source, R.id.days_value_1, "field 'mDaysValue1'", TextView.class);
    target.mDaysValue2 = Utils.findRequiredViewAsType(source, R.id.days_value_2, "field 'mDaysValue2'", TextView.class);
    target.mHoursValue1 = Utils.findRequiredViewAsType(source, R.id.hours_value_1, "field 'mHoursValue1'", TextView.class);
    target.mHoursValue2 = Utils.findRequiredViewAsType(source, R.id.hours_value_2, "field 'mHoursValue2'", TextView.class);
    target.mMinutesValue1 = Utils.findRequiredViewAsType(source, R.id.minutes_value_1, "field 'mMinutesValue1'", TextView.class);
    target.mMinutesValue2 = Utils.findRequiredViewAsType(source, R.id.minutes_value_2, "field 'mMinutesValue2'", TextView.class);
    target.mSecondsValue1 = Utils.findRequiredViewAsType(source, R.id.seconds_value_1, "field 'mSecondsValue1'", TextView.class);
    target.mSecondsValue2 = Utils.findRequiredViewAsType(source, R.id.seconds_value_2, "field 'mSecondsValue2'", TextView.class);
  }

  @Override
  public void unbind() {
    BearsCustomCountdownClock target = this.target;
    // A second call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDaysValue1 = null;
    target.mDaysValue2 = null;
    target.mHoursValue1 = null;
    target.mHoursValue2 = null;
    target.mMinutesValue1 = null;
    target.mMinutesValue2 = null;
    target.mSecondsValue1 = null;
    target.mSecondsValue2 = null;
  }
}
