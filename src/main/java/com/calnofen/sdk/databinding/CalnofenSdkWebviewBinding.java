/*
 * Binds the inflated calnofen_sdk_webview layout to typed fields. inflate builds the view tree and
 * hands its root to bind. bind looks up each required child by ID and calls the private
 * constructor only when every lookup succeeds, so callers get either a complete binding or an
 * exception, never a partial one. All fields are final, tying a binding to the one view tree it
 * was made from.
 */
package com.calnofen.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnofen.sdk.R;

/**
 * View binding for R.layout.calnofen_sdk_webview. The root must be a ConstraintLayout, and all
 * nine child views are required.
 */
public final class CalnofenSdkWebviewBinding implements ViewBinding {
  /**
   * The layout root, cast from the view given to bind; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeCameraButton;

  @NonNull
  public final ImageView darkLoadingGif;

  @NonNull
  public final FrameLayout calnofenSdkDarkLoadingFrame;

  @NonNull
  public final FrameLayout calnofenSdkLightLoadingFrame;

  @NonNull
  public final WebView calnofenSdkWebview;

  @NonNull
  public final ImageButton imageCaptureButton;

  @NonNull
  public final ImageView lightLoadingGif;

  @NonNull
  public final ImageButton switchCameraButton;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   */
  private CalnofenSdkWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeCameraButton, @NonNull ImageView darkLoadingGif,
      @NonNull FrameLayout calnofenSdkDarkLoadingFrame,
      @NonNull FrameLayout calnofenSdkLightLoadingFrame, @NonNull WebView calnofenSdkWebview,
      @NonNull ImageButton imageCaptureButton, @NonNull ImageView lightLoadingGif,
      @NonNull ImageButton switchCameraButton, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.closeCameraButton = closeCameraButton;
    this.darkLoadingGif = darkLoadingGif;
    this.calnofenSdkDarkLoadingFrame = calnofenSdkDarkLoadingFrame;
    this.calnofenSdkLightLoadingFrame = calnofenSdkLightLoadingFrame;
    this.calnofenSdkWebview = calnofenSdkWebview;
    this.imageCaptureButton = imageCaptureButton;
    this.lightLoadingGif = lightLoadingGif;
    this.switchCameraButton = switchCameraButton;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnofenSdkWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnofenSdkWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout's
    // own root rather than the parent, while the parent still shapes the root's layout params. The
    // attach then happens by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.calnofen_sdk_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnofenSdkWebviewBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this block on null, and only reaching the return means all nine
    // views exist. Lookups run in a fixed order, so when several are missing only the first is
    // reported.
    missingId: {
      id = R.id.close_camera_button;
      ImageButton closeCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (closeCameraButton == null) {
        break missingId;
      }

      id = R.id.darkLoadingGif;
      ImageView darkLoadingGif = ViewBindings.findChildViewById(rootView, id);
      if (darkLoadingGif == null) {
        break missingId;
      }

      id = R.id.calnofen_sdk_dark_loading_frame;
      FrameLayout calnofenSdkDarkLoadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (calnofenSdkDarkLoadingFrame == null) {
        break missingId;
      }

      id = R.id.calnofen_sdk_light_loading_frame;
      FrameLayout calnofenSdkLightLoadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (calnofenSdkLightLoadingFrame == null) {
        break missingId;
      }

      id = R.id.calnofen_sdk_webview;
      WebView calnofenSdkWebview = ViewBindings.findChildViewById(rootView, id);
      if (calnofenSdkWebview == null) {
        break missingId;
      }

      id = R.id.image_capture_button;
      ImageButton imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.lightLoadingGif;
      ImageView lightLoadingGif = ViewBindings.findChildViewById(rootView, id);
      if (lightLoadingGif == null) {
        break missingId;
      }

      id = R.id.switch_camera_button;
      ImageButton switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and it runs only
      // after every child lookup has succeeded.
      return new CalnofenSdkWebviewBinding((ConstraintLayout) rootView, closeCameraButton,
          darkLoadingGif, calnofenSdkDarkLoadingFrame, calnofenSdkLightLoadingFrame,
          calnofenSdkWebview, imageCaptureButton, lightLoadingGif, switchCameraButton, viewFinder);
    }
    // Turns the numeric ID into its full resource name, in the form package:id/entry, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
