/*
 * Loads the overlay configuration once over the network, then shows the overlay whose Id matches a
 * given key inside the current YinzMenuActivity, but only if that key is not yet recorded as
 * shown. init must run first: it creates the singleton, opens the preferences that hold the keys
 * already shown, and starts a background thread that fetches and parses the XML into Overlays and
 * posts the result to a LiveData. showOverlays either uses the loaded value at once or waits on
 * the LiveData until it arrives. It then checks the stored keys, records the key and adds an
 * InstructionalOverlayFragment through the activity's fragment manager, so setActivity must be
 * called before it.
 */
package com.belravel.common.android.onboarding.intructionaloverlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.intructionaloverlay.data.Overlay;
import com.belravel.common.android.onboarding.intructionaloverlay.data.Overlays;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.List;
import java.util.Locale;

public class InstructionalOverlayManager {
    private YinzMenuActivity activity;
    private static InstructionalOverlayManager instance;
    private static SharedPreferences preferences;
    private static final String PREFERENCES_FILE_NAME = "InstructionalOverlayManager pref file name";
    private static final String PREFERENCE_MAJOR_RES = "InstructionalOverlayManager sotred major res";
    /**
     * Semicolon-terminated list of keys already shown, such as "home;scores;". It is kept in
     * memory and mirrored to preferences by markOverlayAsViewed.
     */
    private static String storedMajorResources;
    /**
     * Static, so the parsed config is shared across setActivity calls. It stays null until
     * loadConfig succeeds.
     */
    private static final MutableLiveData<Overlays> overlays = new MutableLiveData<>();

    public static void init(final Context context, final String url) {
        // Calling init again keeps the same instance but re-reads the preferences and starts
        // another download.
        if (instance == null)
            instance = new InstructionalOverlayManager();

        preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        storedMajorResources = preferences.getString(PREFERENCE_MAJOR_RES, "");

        // The network request runs off the caller's thread, and the result reaches observers
        // through postValue, which delivers it on the main thread.
        new Thread() {
            public void run() {
                loadConfig(url);
            }
        }.start();
    }

    private static void loadConfig(String url) {
        Connection connection = ConnectionFactory.getConnectionNoParameters(url);
        // On failure nothing is posted, so an observer waiting in showOverlays keeps waiting and
        // shows nothing from this load.
        if (connection.successfulResponse()) {
            DLog.v("Instructional Overlay", "Successfully loaded config file");
            Node node = NodeFactory.nodeFromBytes(connection.data);
            overlays.postValue(new Overlays(node));
        } else {
            DLog.v("Instructional Overlay", "Failure loading config file");
        }
    }

    public LiveData<Overlays> getOverlays() {
        return overlays;
    }

    public void setActivity(YinzMenuActivity activity) {
        this.activity = activity;
    }

    private void markOverlayAsViewed(String resMajor) {
        // Appends the key with a trailing ";" so later contains checks can match it, and saves the
        // list with apply, which writes asynchronously.
        storedMajorResources = storedMajorResources + resMajor + ";";
        preferences.edit()
                .putString(PREFERENCE_MAJOR_RES, storedMajorResources)
                .apply();
    }

    public void showOverlays(String resMajor) {
        if (overlays.getValue() == null) {
            // previousAct remembers the activity at request time. If setActivity switches
            // activities before the config arrives, the overlay is skipped, but the one-shot
            // observer is still removed.
            final Activity previousAct = activity;

            overlays.observeForever(new Observer<Overlays>() {
                @Override
                public void onChanged(Overlays overlays) {
                    if (overlays != null) {
                        if (previousAct == activity) {
                            showOverlays(resMajor, overlays);
                        }

                        // Removal happens only after a non-null value arrives, so a null value
                        // leaves the observer in place.
                        InstructionalOverlayManager.overlays.removeObserver(this);
                    }
                }
            });
        } else {
            showOverlays(resMajor, overlays.getValue());
        }
    }

    public void showOverlays(String resMajor, Overlays overlays) {
        if (overlays == null)
            return;

        // The check ignores case and includes the trailing ";", so a stored "Home;" blocks the key
        // "home".
        if (!storedMajorResources.toLowerCase(Locale.ROOT).contains(resMajor.toLowerCase(Locale.ROOT) + ";")) {
            List<Overlay> overlayList = overlays.getOverlayList();

            if (overlayList != null && overlayList.size() > 0) {
                for (Overlay overlay : overlays.getOverlayList()) {
                    // The Id comparison is exact and case-sensitive, unlike the stored-key check
                    // above.
                    if (overlay.getId().equals(resMajor)) {
                        markOverlayAsViewed(resMajor);
                        activity.overlayFragment = InstructionalOverlayFragment.newInstance(overlay);
                        FragmentManager fm = activity.getSupportFragmentManager();
                        // With fragments present, the overlay goes into the container of the
                        // first YinzFragment. With none, it goes into the SSO container and onto
                        // the back stack so Back removes it.
                        if (fm.getFragments().size() > 0) {
                            for (Fragment fragment : fm.getFragments()) {
                                if (fragment instanceof YinzFragment) {
                                    fm.beginTransaction()
                                            .add(fragment.getId(), activity.overlayFragment)
                                            .commit();
                                    // Stops after the first YinzFragment, so the overlay is added
                                    // once, into that fragment's container.
                                    break;
                                }
                            }
                        } else {
                            fm.beginTransaction()
                                    .addToBackStack(null)
                                    .add(YinzMenuActivity.RESOURCE_ID_SSO_FRAGMENT_CONTAINER, activity.overlayFragment)
                                    .commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static InstructionalOverlayManager getInstance() {
        return instance;
    }
}
