/*
 * Gives typed access to the views of calnofen_sdk_webview_fragment, whose root is a FrameLayout
 * but whose nine required child IDs match those of CalnofenSdkWebviewBinding. Both inflate
 * overloads end in bind. bind resolves every child by ID and builds the binding only when all are
 * present; otherwise it throws, naming the first missing ID. The fields are final, so a binding
 * stays tied to one inflated tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnofen.sdk.R;

/**
 * View binding for R.layout.calnofen_sdk_webview_fragment. The root must be a FrameLayout, and all
 * nine child views are required.
 */
public final class CalnofenSdkWebviewFragmentBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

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
   * Reached only from bind, after all nine lookups returned non-null views.
   */
  private CalnofenSdkWebviewFragmentBinding(@NonNull FrameLayout rootView,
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
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnofenSdkWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated tree has no container and no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnofenSdkWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself and bind
    // receives that root rather than the parent. The parent only supplies layout params until the
    // manual addView below, which throws NullPointerException if attachToParent is true and parent
    // is null.
    View root = inflater.inflate(R.layout.calnofen_sdk_webview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnofenSdkWebviewFragmentBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that, after a break, it still holds the ID whose lookup
    // failed.
    int id;
    // A null result from any lookup breaks out of this block. Checks run top to bottom, so with
    // both darkLoadingGif and viewFinder absent, darkLoadingGif is the one reported.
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

      // Throws ClassCastException if the root view is not a FrameLayout, checked only after every
      // child was found.
      return new CalnofenSdkWebviewFragmentBinding((FrameLayout) rootView, closeCameraButton,
          darkLoadingGif, calnofenSdkDarkLoadingFrame, calnofenSdkLightLoadingFrame,
          calnofenSdkWebview, imageCaptureButton, lightLoadingGif, switchCameraButton, viewFinder);
    }
    // getResourceName gives the full package:id/entry name, which is more readable in the message
    // than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as NullPointerException with the resource name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
