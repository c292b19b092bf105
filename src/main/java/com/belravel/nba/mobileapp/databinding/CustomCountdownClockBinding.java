/*
 * Binds the custom_countdown_clock layout, a LinearLayout root with twelve TextView children, to
 * public final fields: two value views each for days, hours, minutes and seconds, plus four name
 * views. Callers inflate through either inflate method or pass an inflated root to bind, and both
 * paths end in bind, which looks the twelve views up by id in a fixed order. Only when all are
 * present does it cast the root and build the binding, so every field of a returned instance is
 * set. The first missing id instead raises a NullPointerException with that id's resource name.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

public final class CustomCountdownClockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All twelve fields are plain TextViews, so any view class extending TextView may sit under
   * these ids in the layout.
   */
  @NonNull
  public final TextView daysValue1;

  @NonNull
  public final TextView daysValue2;

  @NonNull
  public final TextView hoursValue1;

  @NonNull
  public final TextView hoursValue2;

  @NonNull
  public final TextView minutesValue1;

  @NonNull
  public final TextView minutesValue2;

  @NonNull
  public final TextView secondsValue1;

  @NonNull
  public final TextView secondsValue2;

  @NonNull
  public final TextView stat1Name;

  @NonNull
  public final TextView stat2Name;

  @NonNull
  public final TextView stat3Name;

  @NonNull
  public final TextView stat4Name;

  /**
   * Called only from bind. The twelve TextView parameters share one type, so their order here and
   * in the call at the end of bind must match field for field.
   */
  private CustomCountdownClockBinding(@NonNull LinearLayout rootView,
      @NonNull TextView daysValue1, @NonNull TextView daysValue2, @NonNull TextView hoursValue1,
      @NonNull TextView hoursValue2, @NonNull TextView minutesValue1, @NonNull TextView minutesValue2,
      @NonNull TextView secondsValue1, @NonNull TextView secondsValue2, @NonNull TextView stat1Name,
      @NonNull TextView stat2Name, @NonNull TextView stat3Name, @NonNull TextView stat4Name) {
    this.rootView = rootView;
    this.daysValue1 = daysValue1;
    this.daysValue2 = daysValue2;
    this.hoursValue1 = hoursValue1;
    this.hoursValue2 = hoursValue2;
    this.minutesValue1 = minutesValue1;
    this.minutesValue2 = minutesValue2;
    this.secondsValue1 = secondsValue1;
    this.secondsValue2 = secondsValue2;
    this.stat1Name = stat1Name;
    this.stat2Name = stat2Name;
    this.stat3Name = stat3Name;
    this.stat4Name = stat4Name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCountdownClockBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params and is not attached; the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCountdownClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_countdown_clock, parent, false);
    // Requires a non-null parent when true; the add happens before bind checks the children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCountdownClockBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.days_value_1;
      TextView daysValue1 = ViewBindings.findChildViewById(rootView, id);
      if (daysValue1 == null) {
        break missingId;
      }

      id = R.id.days_value_2;
      TextView daysValue2 = ViewBindings.findChildViewById(rootView, id);
      if (daysValue2 == null) {
        break missingId;
      }

      id = R.id.hours_value_1;
      TextView hoursValue1 = ViewBindings.findChildViewById(rootView, id);
      if (hoursValue1 == null) {
        break missingId;
      }

      // As an example of the failure path: if hours_value_2 is absent, the first three lookups
      // succeed, the fourth breaks with id holding R.id.hours_value_2, and the message names that
      // id; the later eight ids are not searched.
      id = R.id.hours_value_2;
      TextView hoursValue2 = ViewBindings.findChildViewById(rootView, id);
      if (hoursValue2 == null) {
        break missingId;
      }

      id = R.id.minutes_value_1;
      TextView minutesValue1 = ViewBindings.findChildViewById(rootView, id);
      if (minutesValue1 == null) {
        break missingId;
      }

      id = R.id.minutes_value_2;
      TextView minutesValue2 = ViewBindings.findChildViewById(rootView, id);
      if (minutesValue2 == null) {
        break missingId;
      }

      id = R.id.seconds_value_1;
      TextView secondsValue1 = ViewBindings.findChildViewById(rootView, id);
      if (secondsValue1 == null) {
        break missingId;
      }

      id = R.id.seconds_value_2;
      TextView secondsValue2 = ViewBindings.findChildViewById(rootView, id);
      if (secondsValue2 == null) {
        break missingId;
      }

      // The first name view uses the id stat_1_name, while the other three use stat2_name,
      // stat3_name and stat4_name without the inner underscore. The fields are stat1Name through
      // stat4Name either way, so a renamed layout id has to be renamed here too.
      id = R.id.stat_1_name;
      TextView stat1Name = ViewBindings.findChildViewById(rootView, id);
      if (stat1Name == null) {
        break missingId;
      }

      id = R.id.stat2_name;
      TextView stat2Name = ViewBindings.findChildViewById(rootView, id);
      if (stat2Name == null) {
        break missingId;
      }

      id = R.id.stat3_name;
      TextView stat3Name = ViewBindings.findChildViewById(rootView, id);
      if (stat3Name == null) {
        break missingId;
      }

      id = R.id.stat4_name;
      TextView stat4Name = ViewBindings.findChildViewById(rootView, id);
      if (stat4Name == null) {
        break missingId;
      }

      return new CustomCountdownClockBinding((LinearLayout) rootView, daysValue1, daysValue2,
          hoursValue1, hoursValue2, minutesValue1, minutesValue2, secondsValue1, secondsValue2,
          stat1Name, stat2Name, stat3Name, stat4Name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
