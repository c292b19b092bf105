/*
 * Builds a two-column grid of keepsake thumbnails from a list passed in its arguments and fills
 * each thumbnail through ThumbnailCache callbacks. On a tap it asks whether to pick or take a
 * photo, then has KeepsakeActivity open the edit screen for that keepsake. thumbMap and buttonMap
 * link keepsakes and their ImageViews in both directions; onPause drops them so late image
 * callbacks are ignored, and onResume rebuilds the grid after a pause. An edit result handed back
 * through onResult is forwarded to the activity as a pick result.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.onboarding.intructionaloverlay.InstructionalOverlayManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nfl.bears.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a thumbnail list of all available keepsakes that the user can choose from.
 * Once a keepsake is selected, the user picks or takes a photo and we navigate to the
 * Keepsake Edit Fragment for it.
 */
public class KeepsakePickFragment extends YinzFragment implements View.OnClickListener {

    private static final String TAG = KeepsakePickFragment.class.getSimpleName();

    /**
     * Key for the ArrayList<Keepsake> in both the fragment arguments and the saved state.
     */
    public final static String ARG_KEEPSAKE_DATA = "Keepsake Pick Activity extra keepsake data";
    public final static String ARG_KEEPSAKE_SELECTED = "Keepsake Pick Activity extra selected keepsake";
    private Keepsake selectedKeepsake;
    private ArrayList<Keepsake> keepsakes;
    private LinearLayout frame;
    /**
     * Lets an image callback find the thumbnail for its keepsake; set to null in onPause and
     * rebuilt in populateViews.
     */
    private HashMap<Keepsake, ImageView> thumbMap = new HashMap<Keepsake, ImageView>();
    /**
     * Reverse of thumbMap, from a tapped thumbnail to its keepsake; read by onClick.
     */
    private HashMap<View, Keepsake> buttonMap = new HashMap<View, Keepsake>();
    private View rootView;
    /**
     * True from onPause until the next onResume, which uses it to rebuild the views.
     */
    private boolean paused;
    private boolean resumed;
    /**
     * True only while refresh() is running.
     */
    private boolean loading;

    /**
     * Factory method using arguments
     *
     * @param args
     * @return
     */
    public static KeepsakePickFragment newInstance(Bundle args) {
        KeepsakePickFragment fragment = new KeepsakePickFragment();
        // Null args leaves the fragment without arguments, so keepsakes stays null and
        // populateViews builds nothing.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state wins over the arguments, so the list kept by onSaveInstanceState is used
        // after recreation.
        if (savedInstanceState != null) {
            keepsakes = (ArrayList<Keepsake>) savedInstanceState.getSerializable(ARG_KEEPSAKE_DATA);
        } else {
            Bundle args = getArguments();
            if(args != null) {
                keepsakes = (ArrayList<Keepsake>) getArguments().getSerializable(ARG_KEEPSAKE_DATA);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored for a null list, which therefore restores as null.
        if (keepsakes != null) {
            outState.putSerializable(ARG_KEEPSAKE_DATA, keepsakes);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.keepsake_pick_fragment, container, false);

        YinzMenuActivity activity;

        // Overlays are shown only when the host is a YinzMenuActivity, keyed by this screen's
        // analytics string.
        if (getLifecycleActivity() instanceof YinzMenuActivity) {
            activity = (YinzMenuActivity) getLifecycleActivity();
            InstructionalOverlayManager iom = InstructionalOverlayManager.getInstance();
            iom.setActivity(activity);
            iom.showOverlays(getAnalyticsMajorString());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pick screen never shows the titlebar submit button; the cast requires a
        // KeepsakeActivity host.
        KeepsakeActivity keepsakeActivity = (KeepsakeActivity)getLifecycleActivity();
        if (keepsakeActivity != null) {
            keepsakeActivity.showSubmitButton(false);
        }
        // Views are rebuilt only after a pause, because onPause discarded the maps and the frame;
        // the first build is not triggered here.
        if (paused) {
            populateViews();
        }

        resumed = true;
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the maps set to null, image callbacks that arrive after the pause return early
        // instead of touching old views.
        thumbMap = null;
        buttonMap = null;
        frame = null;

        System.gc();

        resumed = false;
        paused = true;
    }

    @Override
    protected void populateViews() {
        if (keepsakes == null) {
            return;
        }

        thumbMap = new HashMap<Keepsake, ImageView>();
        buttonMap = new HashMap<View, Keepsake>();

        frame = rootView.findViewById(R.id.keepsake_pick_activity_frame);

        // Removes rows from any earlier build so that rebuilding after a pause does not duplicate
        // them.
        frame.removeAllViews();

        // Steps two keepsakes per row, with index i on the left and i + 1 on the right. With 5
        // keepsakes the rows hold 0/1, 2/3 and 4, and the last row's right slot gets a black
        // background and no click listener.
        for (int i = 0; i < keepsakes.size(); i += 2) {
            View row = inflate.inflate(R.layout.keepsake_selection_row, null);
            frame.addView(row);

            Keepsake keepsake = keepsakes.get(i);
            ImageView thumb_view = row.findViewById(R.id.keepsake_selection_row_thumb_left);
            thumbMap.put(keepsake, thumb_view);
            thumb_view.setOnClickListener(this);

            buttonMap.put(thumb_view, keepsake);

            if ((i + 1) < keepsakes.size()) {
                keepsake = keepsakes.get(i + 1);
                thumb_view = row.findViewById(R.id.keepsake_selection_row_thumb_right);

                thumbMap.put(keepsake, thumb_view);
                thumb_view.setOnClickListener(this);
                buttonMap.put(thumb_view, keepsake);
            } else {
                row.findViewById(R.id.keepsake_selection_row_thumb_right).setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.black));
            }
        }

        loadImages();
    }

    private void loadImages() {
        for (final Keepsake keepsake : keepsakes) {
            // The keepsake is passed as the callback data and comes back as data, so each bitmap
            // is matched to its own thumbnail.
            ThumbnailCache.retreiveImage(handler, keepsake.thumb_url, new ImageCache.ImageCacheListener() {
                @Override
                public void onImageRetreived(String url, final Bitmap bitmap, Object data) {
                    Keepsake imageKeepsake = (Keepsake) data;

                    // thumbMap is null after onPause, so results arriving then are dropped.
                    if (thumbMap == null) {
                        return;
                    }

                    final ImageView thumb = thumbMap.get(imageKeepsake);

                    // The view change is posted to the UI thread; a null bitmap leaves the
                    // thumbnail as it was.
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {

                                format.formatImageView(thumb, bitmap);
                            }
                        }
                    });
                }
            }, keepsake);
        }

        // Hides the spinner right after the requests are issued; it does not wait for the
        // callbacks.
        postHideSpinner();
    }

    public void refresh() {
        // loading is reset before the method returns, so isLoading reports true only during this
        // call.
        loading = true;
        postShowSpinner();
        loadImages();
        postHideSpinner();
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onClick(View v) {
        // Only thumbnails registered in buttonMap respond; an empty right slot in the last row has
        // no listener.
        if (buttonMap.containsKey(v)) {
            selectedKeepsake = buttonMap.get(v);
            DLog.v("Keepsake", "Selected keepsake: " + selectedKeepsake.type.name());
            Activity activity = getLifecycleActivity();
            if (activity != null) {
                // A fragment with no activity ignores the tap.
                KeepsakePickFragment.getUserPhoto(activity, selectedKeepsake);
            }
        } else {
            DLog.v("Keepsake", "View not in thumb map.  Thumb map size: " + thumbMap.size());
        }
    }

    /**
     * The runnable paired with "Pick Image" opens the edit screen in PICK_PHOTO mode, the one
     * paired with "Take image" opens it in TAKE_PHOTO mode, and Cancel does nothing. Both pass the
     * keepsake and mode under literal keys that become the new edit fragment's arguments, and the
     * cast requires the activity to be a KeepsakeActivity.
     */
    public static void getUserPhoto(final Activity activity, final Keepsake selected_keepsake) {
        Popup.actionPopup(
                activity,
                "Choose an image",
                "Would you like to take a new picture or select one from your photo library?",
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putSerializable("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
                        Log.d(TAG, "Saving keepsake: + " +selected_keepsake);

                        args.putString("Keepsake Edit Activity extra photo mode", KeepsakeEditFragment.SelectMode.PICK_PHOTO.name());
                        ((KeepsakeActivity)activity).requestFragmentForResult(KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, args);
                    }
                },
                "Pick Image",
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putSerializable("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
                        Log.d(TAG, "Saving keepsake: + " +selected_keepsake);

                        args.putString("Keepsake Edit Activity extra photo mode", KeepsakeEditFragment.SelectMode.TAKE_PHOTO.name());
                        ((KeepsakeActivity)activity).requestFragmentForResult(KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, args);
                    }
                },
                "Take image",
                new Runnable() {
                    @Override
                    public void run() {}
                },
                "Cancel");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.keepsake_pick_fragment;
    }

    /**
     * Means we have either selected a photo or taken one with a camera.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Forward the edit result to the activity as a pick result
        if (requestCode == KeepsakeActivity.REQUEST_EDIT_KEEPSAKE) {
            // Other request codes are ignored. The wallpaper cache is cleared before the activity
            // turns this result into a new result fragment.
            WallpaperCache.clearCache();
            KeepsakeActivity activity = (KeepsakeActivity) this.getLifecycleActivity();
            if (activity != null) {
                DLog.v("Keepsake", "found activity for PickFragment and calling onFragmentResult");
                // resultCode and data pass through unchanged; only the request code is swapped.
                activity.onFragmentResult(KeepsakeActivity.REQUEST_PICK_KEEPSAKE, resultCode, data);
            }
        }
    }

    private void showSpinner() {
        YinzMenuActivity parentActivity = (YinzMenuActivity)getLifecycleActivity();
        if (parentActivity != null) {
            parentActivity.showSpinner();
        }
    }

    private void hideSpinner() {
        YinzMenuActivity parentActivity = (YinzMenuActivity)getLifecycleActivity();
        if (parentActivity != null) {
            parentActivity.hideSpinner();
        }
    }

    private void postShowSpinner() {
        // The activity is captured when this is called, not when the runnable runs, and the cast
        // requires a YinzMenuActivity host.
        final YinzMenuActivity parentActivity = (YinzMenuActivity)getLifecycleActivity();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (parentActivity != null) {
                    parentActivity.showSpinner();
                }
            }
        });
    }

    private void postHideSpinner() {
        final YinzMenuActivity parentActivity = (YinzMenuActivity)getLifecycleActivity();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (parentActivity != null) {
                    parentActivity.hideSpinner();
                }
            }
        });
    }

    @Override
    public int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_keepsake_select;
    }
}
