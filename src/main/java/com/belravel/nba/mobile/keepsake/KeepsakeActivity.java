/*
 * Hosts the keepsake flow. Once RxLoadingActivity delivers KeepsakeData loaded from a
 * resource-defined path, it shows either the pick screen or the result screen in one frame, then
 * switches among pick, edit and result fragments through tagged back-stack transactions. Fragments
 * drive navigation by calling requestFragmentForResult to open a screen and onFragmentResult to
 * hand back an outcome. An edit result goes back to the pick fragment, which forwards it here as a
 * pick result, and that opens a fresh result fragment in the S3_WAIT_SAVE state. currentFragType
 * records which screen is showing and survives recreation through the saved Bundle, while static
 * helpers build the Pictures-folder file and FileProvider Uri used for saving images.
 */
package com.belravel.nba.mobile.keepsake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.bears.R;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;

public class KeepsakeActivity extends RxLoadingActivity<KeepsakeData>
        implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback  {

    public final static String TAG = KeepsakeActivity.class.getSimpleName();

    private final static String BUNDLE_CURRENT_FRAGMENT = "BUNDLE_CURRENT_FRAGMENT";
    private final static String PICK_FRAG_TAG = "PICK_FRAG_TAG";
    private final static String RESULT_FRAG_TAG = "RESULT_FRAG_TAG";
    private final static String EDIT_FRAG_TAG = "EDIT_FRAG_TAG";
    private final static String BUNDLE_KEEPSAKE_STATE = "BUNDLE_KEEPSAKE_STATE";

    public static final String EXTRA_TITLE = "Keepsake Activity title";

    public static final String EXTRA_SKIP_INTRO = "Keepsake Activity skip intro screen";

    /**
     * Which fragment occupies the frame; a null currentFragType means none has been chosen yet,
     * which is what lets onDataAvailable build the first screen.
     */
    public enum FragmentType {
        RESULT,
        EDIT,
        PICK
    }

    /**
     * Updated by every selectFragment call, including calls that only pop the back stack instead
     * of adding a fragment.
     */
    private FragmentType currentFragType;

    private KeepsakeData keepsakeData;
    private String title;

    private View submitButton;

    // The three fragments we use in this activity.
    private KeepsakePickFragment pickFragment;
    /**
     * These fragment fields are reassigned from the FragmentManager by tag at the start of each
     * selectFragment call, then replaced when a new instance is created.
     */
    private KeepsakeResultFragment resultFragment;
    private KeepsakeEditFragment editFragment;

    public final static int TWEET_COMPOSER_REQUEST_CODE = 100;

    /**
     * Request codes shared by requestFragmentForResult and onFragmentResult; any other code is
     * ignored by both.
     */
    public final static int REQUEST_PICK_KEEPSAKE = 1;
    public final static int REQUEST_EDIT_KEEPSAKE = 2;

    /**
     * Read from EXTRA_SKIP_INTRO in onCreate; true makes the first screen the pick list instead of
     * the result screen.
     */
    private Boolean skipIntroScreen = false;
    private boolean single_keepsake;

    /**
     * Define the various states used by this activity that can be saved in
     * and restored from a Bundle
     */
    public enum State {
        /**
         * A value's name() travels as the ARG_STATE string; onFragmentResult hands S3_WAIT_SAVE to
         * each new result fragment it creates.
         */
        NEED_PREVIEW,
        S0_NEED_PHOTO,
        S1_EDIT,
        S2_SUBMITTING,
        S3_WAIT_SAVE,
        S4_SAVING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // A restored type makes onDataAvailable skip building the first fragment, since the
        // FragmentManager recreates the previous fragments itself.
        if(savedInstanceState != null) {
            currentFragType = (FragmentType) savedInstanceState.getSerializable(BUNDLE_CURRENT_FRAGMENT);
        }
        // Assign our title
        if(getIntent().hasExtra(EXTRA_TITLE)) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            setTitle(title);
        } else {
            // Without the extra, the title comes from the keepsake_titlebar_title resource.
            title = getResources().getString(R.string.keepsake_titlebar_title);
            if(title != null) {
                setTitle(title);
            }
        }

        // Whether to go straight to the pick screen
        skipIntroScreen = getIntent().getBooleanExtra(EXTRA_SKIP_INTRO, false);
    }

    @Override
    protected void onDataAvailable(KeepsakeData data) {

        keepsakeData = data;
        // Runs only while no screen has been chosen, so a later data delivery or a recreated
        // activity does not push another fragment.
        if(currentFragType == null) {
            ImageCache.clearCache();
            Bundle args = new Bundle();
            if (skipIntroScreen) {

                currentFragType = FragmentType.PICK;
                // The pick fragment receives only the keepsake list, while the result branch below
                // passes the whole KeepsakeData.
                args.putSerializable(KeepsakePickFragment.ARG_KEEPSAKE_DATA, data.keepsakes);
                selectFragment(currentFragType, args);
            } else {

                currentFragType = FragmentType.RESULT;
                args.putSerializable(KeepsakeResultFragment.ARG_KEEPSAKE_DATA, data);
                selectFragment(currentFragType, args);
            }
        }
    }

    @Override
    protected Class<KeepsakeData> getClazz() {
        return KeepsakeData.class;
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        // fromCallable defers the resource lookup until the Observable is subscribed.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getResources().getString(R.string.LOADING_PATH_KEEPSAKE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // May store null when no screen has been chosen yet; that restores as null and lets
        // onDataAvailable pick the first screen.
        outstate.putSerializable(BUNDLE_CURRENT_FRAGMENT, currentFragType);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.keepsake_activity);
    }
    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        // Add a submit button on the titlebar for its layout.
        submitButton = titlebar.setRightIconButton(
                R.drawable.icon_check,
                R.layout.button_icon_titlebar,
                R.id.view_button_titlebar_icon,
                null,
                Config.RESOURCE_VERSION
        );
        // The accessibility description goes on the inner icon view, while the whole button stays
        // hidden until a fragment calls showSubmitButton(true).
        View button = submitButton.findViewById(R.id.view_button_titlebar_icon);

        button.setContentDescription(getString(R.string.acc_titlebar_button_submit));
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Put the current league (if not null) into the arguments
     * of the supplied fragment.
     * @param fragment
     */
    private void addLeagueToFragmentArgs (YinzFragment fragment) {
        // overrideLeague is inherited; when it is null the fragment's arguments are left
        // untouched. Callers run this before the transaction adds the fragment, while setArguments
        // is still allowed. An existing Bundle is reused so earlier arguments are kept, and a new
        // one is attached only when the fragment had none.
        if (overrideLeague != null) {
            Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            args.putString("loading fragment league param", overrideLeague);
            if (fragment.getArguments() == null) {
                fragment.setArguments(args);
            }
        }
    }

    /**
     * With args null and a matching fragment already held by the manager, PICK and RESULT pop the
     * back stack instead of replacing. Every other case replaces keepsake_activity_frame and
     * records the transaction on the back stack under the fragment's tag; EDIT reuses an existing
     * edit fragment when args is null.
     */
    private void selectFragment(FragmentType fragmentType, Bundle args) {
        this.currentFragType = fragmentType;

        resultFragment = (KeepsakeResultFragment)
                getSupportFragmentManager().findFragmentByTag(RESULT_FRAG_TAG);
        editFragment = (KeepsakeEditFragment)
                getSupportFragmentManager().findFragmentByTag(EDIT_FRAG_TAG);
        pickFragment = (KeepsakePickFragment)
                getSupportFragmentManager().findFragmentByTag(PICK_FRAG_TAG);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag;

        Log.d(TAG, "Selecting fragment type: " + this.currentFragType);

        switch (fragmentType) {
            case PICK:
                // Check to see if the KeepsakePickFragment already exists on the back stack.  If so, pop the stack to it.
                if (pickFragment != null && args == null) {
                    Log.d(TAG, "Found frag already on back stack and popping to: " + PICK_FRAG_TAG);
                    // Flag 0 pops every entry above the one named PICK_FRAG_TAG and keeps that
                    // entry, so the existing pick fragment shows again. The pop is queued rather
                    // than run at once, and the delayed runnable only logs the resulting count.
                    getSupportFragmentManager().popBackStack(PICK_FRAG_TAG, 0);

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Back stack count after popping: " +getSupportFragmentManager().getBackStackEntryCount());
                        }
                    },1000);

                    // Returns before any transaction is committed, so this path adds nothing to
                    // the back stack.
                    return;
                } else {
                    Log.d(TAG, "Pick was null: " + PICK_FRAG_TAG);
                    pickFragment = KeepsakePickFragment.newInstance(args);
                    addLeagueToFragmentArgs(pickFragment);
                    ft.replace(R.id.keepsake_activity_frame, pickFragment, PICK_FRAG_TAG);
                    tag = PICK_FRAG_TAG;
                    Log.d(TAG, "Adding Fragment to back stack: " + tag);
                }
                break;
            case RESULT:
                // Check to see if the KeepsakeResultFragment already exists on the back stack.  If so, pop the stack.
                if (resultFragment != null && args == null) {
                    Log.d(TAG, "Found frag already on back stack and popping to: " + RESULT_FRAG_TAG);
                    // Unlike the pick case, this pops only the top entry, whatever fragment it
                    // holds.
                    getSupportFragmentManager().popBackStack();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Back stack count after popping: " +getSupportFragmentManager().getBackStackEntryCount());
                        }
                    },1000);

                    return;
                } else {
                    resultFragment = KeepsakeResultFragment.newInstance(args);
                    addLeagueToFragmentArgs(resultFragment);
                    ft.replace(R.id.keepsake_activity_frame, resultFragment, RESULT_FRAG_TAG);
                    tag = RESULT_FRAG_TAG;
                    Log.d(TAG, "Adding Fragment to back stack: " + tag);
                }
                break;
            case EDIT:
                // A null args with an existing edit fragment re-shows that same instance; non-null
                // args always create a new one.
                if (editFragment == null || args != null) {
                    Log.d(TAG, "Added a new KeepsakeEditFragment.");
                    // Prints the current call stack to standard error each time a new edit
                    // fragment is created.
                    Thread.dumpStack();
                    editFragment = KeepsakeEditFragment.newInstance(args);
                    addLeagueToFragmentArgs(editFragment);
                }

                ft.replace(R.id.keepsake_activity_frame, editFragment, EDIT_FRAG_TAG);
                tag = EDIT_FRAG_TAG;
                Log.d(TAG, "Adding Fragment to back stack: " + tag);
                break;
            // Not reached for any of the three enum values.
            default:
                // Expect fragment type to be legitimate;
                tag = "";
        }

        // Every replace path reaches here, so each new screen adds one back-stack entry named by
        // its tag, which the PICK pop uses to find its entry.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Does nothing until populateTitlebar has created the button.
     */
    public void showSubmitButton(boolean show) {
        if(submitButton != null) {
            submitButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    public View getSubmitButton() {
        return submitButton;
    }

    @Override
     protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "CALLING ON DESTROY IN RESULT ACTIVITY");
    }

    /**
     * Unknown request codes do nothing. Non-null args force a fresh fragment, while null args for
     * PICK return to an existing pick fragment.
     */
    public void requestFragmentForResult(int request, Bundle args) {
        switch(request) {
            case REQUEST_PICK_KEEPSAKE:
                currentFragType = FragmentType.PICK;
                selectFragment(currentFragType, args);
                break;
            case REQUEST_EDIT_KEEPSAKE:
                currentFragType = FragmentType.EDIT;
                selectFragment(currentFragType, args);
                break;
        }
    }

    /**
     * A pick result opens a new result fragment. An edit result returns to the pick fragment,
     * whose onResult converts it into a pick result and calls back here.
     */
    public void onFragmentResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "Calling on Fragment result: " + currentFragType);

        switch (requestCode) {
            case REQUEST_PICK_KEEPSAKE:
                currentFragType = FragmentType.RESULT;
                Bundle args = new Bundle();
                // keepsakeData is whatever onDataAvailable stored, or null if no data has arrived.
                args.putString(KeepsakeResultFragment.ARG_STATE, State.S3_WAIT_SAVE.name());
                args.putSerializable(KeepsakeResultFragment.ARG_KEEPSAKE_DATA, keepsakeData);
                selectFragment(currentFragType, args);

                // commit() in selectFragment only schedules the transaction, so the result is
                // delivered a second later through the resultFragment field that selectFragment
                // has just set to the new instance.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultFragment.onResult(requestCode, resultCode,
                                data);
                    }
                }, 1000);

                break;
            case REQUEST_EDIT_KEEPSAKE:
                // Return to the pick screen and hand it the edit result
                    Log.d(TAG, "Calling PickFragment onResult for request code: " + requestCode + " resultCOde: " + resultCode);
                    currentFragType = FragmentType.PICK;
                    // Null args makes an existing pick fragment be popped back to rather than
                    // replaced; its onResult then runs at once, before the queued pop has run.
                    selectFragment(currentFragType, null);
                    pickFragment.onResult(requestCode, resultCode, data);
                break;
            default:
                // A request for a fragment that's not implemented
                break;
        }
    }

    public void setSingleKeepsake(boolean single_keepsake) {
        this.single_keepsake = single_keepsake;
    }


    /**
     * Create a File for saving an image; null, as getOutputMediaFile, when its folder can't be made
     */
    public static Uri getOutputMediaFileUri(Context context, String fileName) {

        File mediaFile = getOutputMediaFile(context, fileName);
        // The authority is the app's package name plus .fileprovider, which must match a
        // FileProvider declared by the app. A null file yields a null Uri.
        return mediaFile == null ? null : FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                mediaFile);
    }

    /**
     * Create a File for saving an image
     */
    public static File getOutputMediaFile(Context context, String fileName) {

        // The folder is a subfolder of the shared public Pictures directory, named by the
        // media_directory_name resource.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getResources().getString(R.string.media_directory_name));
        // Only the path is built; the file itself is not created here.
        File mediaFile = new File(mediaStorageDir, fileName);

        /**Create the storage directory if it does not exist*/
        if (! mediaStorageDir.exists()){
            // A failed mkdirs returns null, so callers get no file.
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        return mediaFile;
    }

    public static final int RESULT_MEMORY_ERROR = 291;
    public static final int RESULT_WRITE_ERROR = 292;
}
