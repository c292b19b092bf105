/*
 * Drives the final screen of a keepsake flow as a state machine held in the state field: pick a
 * template, get a user photo, optionally upload it for server-side processing, then save, share or
 * reset. Each transition sets state and calls populateState, directly or posted to the UI thread,
 * which shows or hides the select, submit and share buttons and the preview thumbnail to match.
 * Results from the host activity arrive in onResult and start the next step. Uploads and saves run
 * on plain background threads and report back through the post helpers, which marshal spinner and
 * view updates onto the UI thread. The result bitmap, the server bytes and the saved file are
 * shared fields that later steps read, so saving needs a finished result and sharing needs a saved
 * file.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.intructionaloverlay.InstructionalOverlayManager;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.keepsake.KeepsakeActivity.State;
import com.belravel.nba.mobile.rewards.LegacyLoyaltyManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.bears.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that shows the keepsake result and reacts to the thumbnail and its three buttons
 * according to the current flow state.
 */
public class KeepsakeResultFragment extends YinzFragment  implements View.OnClickListener, ImageCache.ImageCacheListener, Shareable
{
	
	
	private View rootView;
	private TextView title;
	private TextView description;
	private TextView previewText;
	private LinearLayout buttonFrame;
	private ImageView previewThumb;
	private Button buttonSelect;
	private Button buttonSubmit;
	private Button buttonShare;
	private Keepsake selectedKeepsake;
	/**
	 * Never read or written in the code shown here.
	 */
	private boolean all_previews_loaded;
	/**
	 * Only setup writes this, always to false; populateState reads it in S0_NEED_PHOTO to decide
	 * whether to load the template preview.
	 */
	private boolean single_keepsake;
	/**
	 * Path of the image file the edit step returned; decoded for the preview, and for non-WARP
	 * saves renamed into the media directory.
	 */
	private String photoTempPath;
	/**
	 * JPEG bytes returned by the upload; saveResultImageSync writes them to disk unchanged for
	 * WARP keepsakes.
	 */
	private byte[] resultPhotoBytes;
	/**
	 * Decoded result shown in the thumbnail and inserted into the media store for a tweet; reset
	 * sets it to null.
	 */
	private Bitmap resultPhoto;
	private Bitmap previewPhoto;
	private DataLoader keepsakeLoader;
	private KeepsakeData data;
	
	/**
	 * Set once an image is saved; onClick refuses to share while it is null.
	 */
	private File savedFile;
	
	/**
	 * Current step of the flow; every button handler and populateState branch switches on it.
	 */
	private State state;
		
	/**
	 * Key used both for the fragment argument and for the saved instance state, holding the enum
	 * constant's name.
	 */
	public static final String ARG_STATE = "keepsake state";
	public static final String ARG_KEEPSAKE_DATA = "Keepsake Result extra keepsake data";
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them;
	 * arguments go through newInstance.
	 */
	public KeepsakeResultFragment()
	{
		
	}
	
	/**
	 * Factory method
	 * 
	 * @param arguments fragment arguments, may be null
	 * @return the new fragment
	 */
	public static KeepsakeResultFragment newInstance(Bundle arguments) {
		// Arguments are attached only when given, so getArguments stays null otherwise.
		KeepsakeResultFragment fragment = new KeepsakeResultFragment();
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// On first creation the state comes from the arguments; after recreation it comes from the
		// bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getArguments();
			if(extras != null) {
				if (extras.containsKey(ARG_STATE)) {
					// Enum.valueOf throws IllegalArgumentException for a name that is not a State
					// constant, so the argument must hold an exact constant name.
					state = KeepsakeActivity.State.valueOf(extras.getString(ARG_STATE));
				} else {
					// Without a given state the flow starts over, so cached images are cleared
					// before entering NEED_PREVIEW.
					ImageCache.clearCache();
					DLog.v("Keepsake", "state was null");
					state = State.NEED_PREVIEW;
				}
				data = (KeepsakeData)extras.getSerializable(ARG_KEEPSAKE_DATA);
			}
		}
		else {
			state = State.valueOf(savedInstanceState.getString(ARG_STATE));
			data = (KeepsakeData)savedInstanceState.getSerializable(ARG_KEEPSAKE_DATA);
		}
		
		DLog.v("Keepsake", "Found state in on create: "+state);
		// The base onCreate runs after state and data are set, so anything it triggers already
		// sees them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		KeepsakeActivity ksActivity = (KeepsakeActivity) getLifecycleActivity();
		if (ksActivity != null) {
			// The host activity's own submit button stays hidden while this screen is in front.
			ksActivity.showSubmitButton(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.keepsake_result_fragment, container, false);

		// Overlays are shown only when the host is a YinzMenuActivity, because the manager is
		// bound to that type; they are keyed by this screen's analytics major string.
		if(getLifecycleActivity() instanceof YinzMenuActivity){
			InstructionalOverlayManager instructionalOverlayManager = InstructionalOverlayManager.getInstance();
			instructionalOverlayManager.setActivity((YinzMenuActivity) getLifecycleActivity());
			instructionalOverlayManager.showOverlays(getAnalyticsMajorString());
		}
		
		return rootView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the constant name so onCreate can rebuild it with State.valueOf.
		outState.putCharSequence(ARG_STATE, state.name());
		outState.putSerializable("Keepsake Edit Activity extra selected keepsake", selectedKeepsake);
		outState.putSerializable(ARG_KEEPSAKE_DATA, data);
		DLog.v("Keepsake", "Saving instance state");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DLog.v("Keepsake", "CALLING ON DESTROY IN RESULT ACTIVITY");
	}
	
	
	
	/**
	 * Looks up and wires every view, hides title, description and the link frame until populate
	 * fills them, and then calls populate.
	 */
	@Override
	protected void populateViews() {	
		buttonSelect = rootView.findViewById(R.id.keepsake_button_select_photo);
		buttonSelect.setOnClickListener(this);
		
		buttonSubmit = rootView.findViewById(R.id.keepsake_button_submit);
		buttonSubmit.setOnClickListener(this);
				
		buttonShare = rootView.findViewById(R.id.keepsake_button_share);
		buttonShare.setOnClickListener(this);
				
		previewThumb = rootView.findViewById(R.id.keepsake_result_thumb);
		previewThumb.setOnClickListener(this);
		
		title = rootView.findViewById(R.id.keepsake_title);
		title.setVisibility(View.INVISIBLE);
		
		description = rootView.findViewById(R.id.keepsake_description);
		description.setVisibility(View.INVISIBLE);
		
		previewText = rootView.findViewById(R.id.keepsake_result_text);
				
		buttonFrame = rootView.findViewById(R.id.network_button_frame);
		buttonFrame.setVisibility(View.GONE);
	
		populate();
	}
	
	/**
	 * Applies the current state to the buttons and thumbnail; must run on the UI thread, which
	 * postPopulateState guarantees for worker threads.
	 */
	private void populateState() {
		DLog.v("Keepsake", "Calling populateState() for state: "+state);
		
		// Hide the submit button
		KeepsakeActivity ksActivity = (KeepsakeActivity) getLifecycleActivity();
		if (ksActivity != null) {
			ksActivity.showSubmitButton(false);
		}
		
		switch (state) {
		// Nothing can be done but tap the thumbnail, which onClick treats as the template picker
		// in this state.
		case NEED_PREVIEW:
			buttonSelect.setEnabled(false);
			buttonSelect.setVisibility(View.INVISIBLE);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.INVISIBLE);

			buttonShare.setEnabled(false);
			buttonShare.setVisibility(View.INVISIBLE);
			previewThumb.setImageResource(R.drawable.keepsake_photo_missing);
			previewText.setText(R.string.keepsake_text_button_select_template);
			previewText.setVisibility(View.VISIBLE);
			break;
		// The select button asks for the user photo; the template preview is loaded only for a
		// single selected keepsake.
		case S0_NEED_PHOTO:
			buttonSelect.setText(R.string.keepsake_text_button_select_s0);
			buttonSelect.setEnabled(true);
			buttonSelect.setVisibility(View.VISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.GONE);
			buttonShare.setEnabled(false);
			buttonShare.setVisibility(View.INVISIBLE);
			if (single_keepsake) {
				if (selectedKeepsake != null) {
					// A cache hit is shown at once; on a miss the spinner shows and
					// onImageRetreived gets the bitmap later with the keepsake as its tag.
					if (WallpaperCache.containsImageForUrl(selectedKeepsake.preview_url)) {
						DLog.v("Keepsake", "Found cached keepsake preivew and setting");
						previewThumb.setImageBitmap(WallpaperCache.cachedImageForUrl(selectedKeepsake.preview_url));
					}
					else {
						DLog.v("Keepsake", "SHowing spinner and retreiving from wallpaper cache for url: "+selectedKeepsake.preview_url);
						showSpinner();
						WallpaperCache.retreiveImage(handler, selectedKeepsake.preview_url, this, selectedKeepsake);					
					}
				}
				else {
					DLog.v("Keepsake", "NOT setting keepsake iamge");
				}
			}
			else {
				DLog.v("Keepsake", "NOT setting keepsake iamge");
			}
			previewText.setVisibility(View.INVISIBLE);
			break;
		// Shown while the upload runs; resultPhoto still holds the decoded local photo from
		// onResult at this point.
		case S1_EDIT:
			buttonSelect.setText(R.string.keepsake_text_button_select_s1);
			buttonSelect.setVisibility(View.INVISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(true);
			buttonSubmit.setVisibility(View.INVISIBLE);
			buttonShare.setEnabled(false);
			buttonShare.setVisibility(View.INVISIBLE);

			if (resultPhoto == null) {
				DLog.v("Keepsake", "Just set user thumb to null because userPhoto is null");
			}
			
			previewThumb.setImageBitmap(resultPhoto);
			previewText.setVisibility(View.INVISIBLE);
			break;
		case S2_SUBMITTING:
			buttonSelect.setText(R.string.keepsake_text_button_select_s1);
			buttonSelect.setEnabled(false);
			buttonSelect.setVisibility(View.INVISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.INVISIBLE);
			buttonShare.setEnabled(false);
			buttonShare.setVisibility(View.INVISIBLE);
			break;
		// Result is ready: select becomes Save, submit becomes Reset, and share is enabled.
		case S3_WAIT_SAVE: 
			buttonSelect.setText(R.string.keepsake_text_button_save);
			buttonSelect.setEnabled(true);
			buttonSelect.setVisibility(View.VISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_reset);
			buttonSubmit.setEnabled(true);
			buttonSubmit.setVisibility(View.VISIBLE);
			buttonShare.setEnabled(true);
			buttonShare.setVisibility(View.VISIBLE);
			previewThumb.setImageBitmap(resultPhoto);
			previewText.setVisibility(View.INVISIBLE);
			BitmapUtils.memoryCheck();
			break;
		// Like S3_WAIT_SAVE but Reset is disabled while the save thread runs; the save button's
		// enabled flag is left as the previous state set it.
		case S4_SAVING:
			buttonSelect.setText(R.string.keepsake_text_button_save);
			buttonSelect.setVisibility(View.VISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_reset);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.VISIBLE);
			buttonShare.setEnabled(true);
			buttonShare.setVisibility(View.VISIBLE);
			previewThumb.setImageBitmap(resultPhoto);
			previewText.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Lets background threads such as the upload request a view refresh without touching views off
	 * the UI thread.
	 */
	private void postPopulateState()
	{
		postOnUiThread( new Runnable(){
			@Override
			public void run()
			{
				populateState();
			}			
		});
	}
	/**
	 * Fills title, description, link buttons and share label from data, then restarts the flow
	 * when still in one of the first two states.
	 */
	protected void populate() {
		DLog.v("Keepsake", "Calling populate()");
		Resources res = getResources();
		
		// An empty title falls back to the generic keepsake title string; the title is made
		// visible either way.
		if(data.title.length() > 0){
			title.setText(data.title);
			title.setVisibility(View.VISIBLE);
		}
		else
			title.setText(res.getString(R.string.keepsake_title));
		
		title.setVisibility(View.VISIBLE);
		
		if(data.description.length() > 0){
			description.setText(data.description);
			description.setVisibility(View.VISIBLE);
		}
		else{
			// The default description depends on the template count: one keepsake keeps the single
			// string, two or more pick the multi string.
			int resid = R.string.keepsake_description;
			if(data.keepsakes.size()>1)
				resid = R.string.keepsake_description_multi;
			description.setText(res.getString(resid));
		}
		description.setVisibility(View.VISIBLE);
		
		// Old rows are removed first so repeated calls do not duplicate the link buttons.
		buttonFrame.removeAllViews();
		
		// One row per link button; each tap resolves its own captured YCUrl against the current
		// activity with PUSH_TOP.
		for(final KeepsakeData.WebLinkButton btn : data.buttons) {
			View current = inflate.inflate(R.layout.button_page_full_no_icon_no_bg, null);
			final YCUrl url = btn.ycUrl;
			
			TextView buttonText = current.findViewById(R.id.button_text);
			buttonText.setText(btn.label);
			buttonText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					
					YCUrlResolver.get().resolveUrl(url, getLifecycleActivity(), URLResolver.LaunchType.PUSH_TOP);
				}
			});
			
			buttonFrame.addView(current);
		}
		
		// The frame is hidden when there are no links, so an empty list leaves no blank space.
		buttonFrame.setVisibility(data.buttons.size() > 0 ? View.VISIBLE : View.GONE);
		
		
		if(data.share_label.length() > 0){
			buttonShare.setText(data.share_label);
		}
		// Later states keep their result and buttons; only the early states are reset to
		// NEED_PREVIEW through setup.
		if (state == State.NEED_PREVIEW || state == State.S0_NEED_PHOTO) {
			DLog.v("Keepsake", "Calling setup() from populate()");
			setup();
		}
	} 
	
	@Override
	public void onImageRetreived(String url, final Bitmap image, Object tag)
	{
		// The tag is the Keepsake handed to WallpaperCache.retreiveImage, so the cast holds for
		// requests made by populateState.
		Keepsake ks = (Keepsake) tag;
		DLog.v("Keepsake", "Called back to image retrieved: ");
		if (image != null && selectedKeepsake != null) {
			// A download that finishes after the user picked another keepsake is dropped by
			// comparing ids, so an old preview never replaces the current one.
			if (selectedKeepsake.id.equals(ks.id)) {
				
				postOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						DLog.v("Keepsake", "Posting image and hiding spinner: ");
						previewThumb.setImageBitmap(image);
						hideSpinner();
					}
					
				});		
				// The spinner is hidden only in the matching branch; a dropped or null image
				// leaves it as it is.
				BitmapUtils.memoryCheck(image);
				return;
			}
		}
		DLog.v("Keepsake", "selectedKeepsake null: " + (selectedKeepsake == null) + " id match: "+(selectedKeepsake != null && selectedKeepsake.id.equals(ks.id)));
	}

	/**
	 * Restarts the flow at template selection; does nothing while no keepsake data has been
	 * loaded.
	 */
	private void setup() {
		if (data == null) {
			DLog.v("Keepsake", "setup 1");
			return;
		}
		
		state = State.NEED_PREVIEW;
		single_keepsake = false;
		postPopulateState();
		BitmapUtils.memoryCheck();
	}

	
	@Override
	public void onClick(View v) {
		
		// Clicks are ignored once the fragment is detached, since every action needs the host
		// activity.
		KeepsakeActivity activity = (KeepsakeActivity)getLifecycleActivity();
		if (activity == null) {
			return;
		}
		if (v.equals(previewThumb)) {
			// The thumbnail acts as the template picker only in NEED_PREVIEW. It sends the full
			// keepsake list with REQUEST_PICK_KEEPSAKE.
			if (state == State.NEED_PREVIEW) {
				Bundle extras = new Bundle();
				// The whole keepsake list is sent so the picker can offer every template; the
				// choice comes back through onResult.
				extras.putSerializable(KeepsakePickFragment.ARG_KEEPSAKE_DATA, data.keepsakes);
				activity.requestFragmentForResult(KeepsakeActivity.REQUEST_PICK_KEEPSAKE, extras);
			}			
		}
		else if (v.equals(buttonShare)) {
			// Sharing needs a file on disk, so the user is told to save first.
			if(savedFile == null){
				Popup.popup(getLifecycleActivity(),"Save Image","You must save the image to your photo library before sharing.");
			}else{
				shareImage();
			}
		}
		else if (v.equals(buttonSelect)) {
			// The select button is overloaded: in S0_NEED_PHOTO it fetches a photo, in
			// S3_WAIT_SAVE it saves; other states ignore it.
			switch (state) {
			case S0_NEED_PHOTO: 
			{
				KeepsakePickFragment.getUserPhoto(activity, selectedKeepsake);
				break;
			}
			case S3_WAIT_SAVE:
			{
				saveResultImage();
				break;
			}
			default:
				break;
			}
		}
		else if (v.equals(buttonSubmit)) {
			DLog.v("Keepsake", "Calling on click for buttonSubmit in Result Activity");
			
			// The submit button reads Reset in these two states and starts the flow over; taps in
			// other states do nothing.
			if (state == State.S3_WAIT_SAVE || state == State.S4_SAVING) {
				reset();
			}

		}
	}

	/**
	 * Drops the current keepsake and both result forms, asks the VM to collect garbage to free the
	 * large bitmaps, and goes back to template selection.
	 */
	private void reset() 
	{
		selectedKeepsake = null;
		resultPhotoBytes = null;
		resultPhoto = null;
		
		System.gc();
		
		setup();
	}

	/**
	 * Handles both the photo or edit step's result and the tweet composer's result, told apart by
	 * requestCode.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		DLog.v("Keepsake", "Returned to onResult() in ResultFragment: requestCode: " +requestCode+" resultCode: "+resultCode);
		
		System.gc();
		
		KeepsakeActivity activity = (KeepsakeActivity)getLifecycleActivity();
		if (activity == null) {
			return;
		}
				
		if(requestCode != KeepsakeActivity.TWEET_COMPOSER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
			
				DLog.v("Keepsake", "Calling onActivityResult() in Result Activity");

				
				// The selected keepsake and the temp file path come back as extras of the returned
				// intent; a missing keepsake extra leaves selectedKeepsake null for the type check
				// below.
				selectedKeepsake = (Keepsake) data.getSerializableExtra("Keepsake Edit Activity extra selected keepsake");
				photoTempPath = data.getStringExtra("Keepsake Edit Activity extra keepsake file uri");
				if (photoTempPath == null) {
					DLog.v("Keepsake", "PHOTO TEMP PATH NULL");

				}
				
				// The preview is decoded with a factor of 2 passed to BitmapUtils.decodeFile.
				resultPhoto = BitmapUtils.decodeFile(photoTempPath, 2);
				if (resultPhoto != null) {
					DLog.v("Keepsake", "Result photo preview size: width: "+resultPhoto.getWidth()+" height: "+resultPhoto.getHeight());
				}
				
				// OVERLAY keepsakes are finished on the device and go straight to saving; every
				// other type is uploaded first.
				if (selectedKeepsake.type == Keepsake.Type.OVERLAY) {
					state = State.S3_WAIT_SAVE;
					postPopulateState();
				}
				else {
					state = State.S1_EDIT;
					postShowSpinner();
					
					// The upload blocks on the network, so it runs on its own thread and reports
					// back through postPopulateState and postHideSpinner.
					new Thread() {
						public void run() {
							submitUserPhotoNetwork();
						}
					}.start();
				}
			}
			else {
				// Only the two known error codes reset the flow; any other non-OK result, such as
				// a cancel, leaves the state unchanged.
				if (resultCode == KeepsakeActivity.RESULT_MEMORY_ERROR) {
					Popup.popup(activity, "Problem Creating Keepsake", "There was a problem creating your keepsake.  It may have been due to the use of an image that exceeded the memory limits of this application.  Please try again, reducing the resolution setting of your camera or choosing a smaller image file.");
					// The reset is posted because it ends in a view refresh and the popup is
					// already shown.
					postOnUiThread(new Runnable() {
						public void run() {
							DLog.v("Keepsake", "Calling reset() due to returning from a memory error");
							reset();
						}
					});
				}
				else if (resultCode == KeepsakeActivity.RESULT_WRITE_ERROR) {
					Popup.popup(activity, "Problem Creating Keepsake", "There was a problem creating your keepsake.  It may have been due to your device media card or storage being unavailble for use.  Please try again.");
					postOnUiThread(new Runnable() {
						public void run() {
							DLog.v("Keepsake", "Calling reset() due to returning from a file write error");
							reset();
						}
					});
				}
			}
		}else{
			// A completed tweet records an analytics event and reports two loyalty actions, TWEET
			// and SHARE_CONTENT; a cancelled tweet records nothing.
			if (resultCode == Activity.RESULT_OK) {
				// TWEET SUBMITTED
				AnalyticsManager.registerEvent(activity.getAnalyticsMajorForResolver(), activity.getAnalyticsMinorForResolver(), getResources().getString(R.string.analytics_event_minor_tweet_submit));
				
				LegacyLoyaltyManager.reportAction(getLifecycleActivity(), new LegacyLoyaltyManager.UserAction(LegacyLoyaltyManager.UserActionType.TWEET));
				LegacyLoyaltyManager.reportAction(getLifecycleActivity(), new LegacyLoyaltyManager.UserAction(LegacyLoyaltyManager.UserActionType.SHARE_CONTENT));
			}
		}
		
	}
	
	
	/**
	 * Enters S4_SAVING, logs the save event, and writes the file on a background thread.
	 */
	private void saveResultImage() {
		state = State.S4_SAVING;
		postShowSpinner();
		
		/*
		 * Record analytics for saving the keepsake image
		 */
		String minor = getResources().getString(R.string.analytics_event_minor_keepsake_save);
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minor);
		
		new Thread() {
			public void run() {
				// WARP results exist only as the server's bytes, so they are written out; other
				// types already have a local temp file, which is moved instead.
				if (KeepsakeResultFragment.this.selectedKeepsake.type == Keepsake.Type.WARP) {
					saveResultImageSync();
					// Both branches set state back to S3_WAIT_SAVE on the worker thread, so saving
					// again is possible afterwards.
					state = KeepsakeActivity.State.S3_WAIT_SAVE;
				} else {
					renameTempToPermanent();
					state = KeepsakeActivity.State.S3_WAIT_SAVE;
				}
			}
		}.start();
		
	}
	
	/**
	 * Moves the temp result file into the app's media directory under a time-stamped name and
	 * registers it with the media scanner.
	 */
	private void renameTempToPermanent(){
		FragmentActivity ctx = getLifecycleActivity();
		if (ctx == null) {
			return;
		}
		
		File file = new File(photoTempPath);
	
		boolean renamed = false;
		// The name uses the current epoch milliseconds, so a save at 123456 ms gives
		// image_123456.jpg.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		savedFile = FileSystemUtils.getOutputMediaFile(ctx, getResources().getString(R.string.media_directory_name), "image_" + timeStamp + ".jpg");
		if (file.exists()) {
			// renameTo returns false on failure instead of throwing, and that flag picks the popup
			// below.
			renamed = file.renameTo(savedFile);
		}
		// If the move failed, the temp file is still there and gets deleted here.
		if (file.exists()) {
			file.delete();
		}	
		new MediaFileScanner(ctx, savedFile).scanFile();	
		
		if (renamed) {
			Popup.popup(ctx, "Image saved", "Image saved successfully!");
		}
		else {
			Popup.popup(ctx, "Unable to Save Image", "There was a problem saving your image.  Please try again.");
		}
		
		postHideSpinner();
	}
	
	
	/**
	 * Writes resultPhotoBytes to a new time-stamped file in the media directory, reporting success
	 * or failure in a popup.
	 */
	private void saveResultImageSync() {
		FragmentActivity ctx = getLifecycleActivity();
		if (ctx == null) {
			return;
		}
		
		String storage_state = Environment.getExternalStorageState();
		DLog.v("Keepsake", "...External Storage state: "+storage_state);
		boolean external_storage_available = false;
		boolean external_storage_writable = false;

		// first requirement for writing to external storage is that it is available
		if (Environment.MEDIA_MOUNTED.equals(storage_state)) {
			// Only MEDIA_MOUNTED counts as writable; a read-only mount sets available but not
			// writable and so ends in the unavailable popup.
			external_storage_available = external_storage_writable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storage_state)) {
			external_storage_available = true;
		}
		
		if (external_storage_available && external_storage_writable) {
	
			String timeStamp = String.valueOf(System.currentTimeMillis());
			
			savedFile = FileSystemUtils.getOutputMediaFile(ctx, getResources().getString(R.string.media_directory_name), "image_" + timeStamp + ".jpg");
			try {
				DLog.v("Keepsake", "...Attempting to save file to : "+savedFile.getAbsolutePath());
				OutputStream out = new FileOutputStream(savedFile);
				// The server's bytes are written as they are, with no decode or re-encode.
				out.write(resultPhotoBytes);
				out.close();
				
				new MediaFileScanner(ctx, savedFile).scanFile();
				Popup.popup(ctx, "Image saved", "Image saved successfully!");
			}
			catch (IOException ioe) {
				Popup.popup(ctx, "Unable to Save Image", "There was a problem saving your image.  Please try again.");
				DLog.v("Keepsake", "ExternalStorage Error writing " + savedFile +
		          ": " + ioe.getMessage());
			}
			
		}
		else {
			DLog.v("Keepsake", "Device storage media unavailable: state:"+storage_state);
			Popup.popup(ctx, "Unable to Save Image", "Device storage media is currently unavailable.  Please check your removable media card and try again.");
		}
		
		postHideSpinner();
	}
	

	/**
	 * Compresses the local photo, posts it to the submit endpoint for the selected keepsake, and
	 * decodes the processed image the server returns.
	 */
	private void submitUserPhotoNetwork() {
		FragmentActivity ctx = getLifecycleActivity();
		if (ctx == null) {
			return;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality 50; compress returning false ends the flow in S1_EDIT with an error popup.
		if (resultPhoto.compress(Bitmap.CompressFormat.JPEG, 50, baos)) {
			byte[] body = baos.toByteArray();
			
			// The endpoint is the base image URL, then the submit path, then the keepsake id
			// appended directly.
			String submitPath = getResources().getString(R.string.image_base_url) + getResources().getString(R.string.LOADING_PATH_KEEPSAKE_SUBMIT) + selectedKeepsake.id;
			
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "image/jpeg");
			
			DLog.v("Keepsake", "Submitting to: "+submitPath);
			
			Connection connection = ConnectionFactory.getConnection(submitPath, ConnectionFactory.RequestMethod.POST, body, headers, null, true, true, false);
		
			if (connection.dataValid) {
				resultPhotoBytes = connection.data;
				if (resultPhotoBytes != null) {
					DLog.v("Keepsake", "returned with data: number of bytes: "+resultPhotoBytes.length);
				}
				else {
					DLog.v("Keepsake", "keepsake data returned null");
				}
				try {
					DLog.v("Keepsake", "Trying to decode returned data, scale 1");
					// Each OutOfMemoryError retries with the second argument doubled, passing 2,
					// then 4, then 8; if all three fail the flow falls back to S1_EDIT.
					resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 2);
					state = State.S3_WAIT_SAVE;
				}
				catch (OutOfMemoryError e) {
				
					try {
						DLog.v("Keepsake", "Trying to decode returned data, scale 2");

						resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 4);
						state = State.S3_WAIT_SAVE;
					}
					catch (OutOfMemoryError e2) {
						try {
							DLog.v("Keepsake", "Trying to decode returned data, scale 4");

							resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 8);
							state = State.S3_WAIT_SAVE;
						} 
						catch (OutOfMemoryError e3) {
							DLog.v("Keepsake", "Out of memory decoding result");

							state = State.S1_EDIT;
							Popup.popup(ctx, "Error downloading image", "An error occurred while downloading your image.  Please try again later.");
						}
					}
				}
			}
			else {
				Popup.popup(ctx, "Error downloading image", Connection.errorPopupMessage(connection));
				state = State.S1_EDIT;
			}
		}
		else {
			Popup.popup(ctx, "Error submitting image", "Unable to send your image.  Please try another image or try again later.");
			state = State.S1_EDIT;
		}
		
		// The refresh and spinner removal are posted because this method runs on a worker thread.
		postPopulateState();
		postHideSpinner();
	}
	
	/**
	 * Calls the activity directly, so it must run on the UI thread; it does nothing once detached.
	 */
	private void showSpinner() {
		YinzMenuActivity baseActivity = (YinzMenuActivity)getLifecycleActivity();
		if (baseActivity != null) {
			baseActivity.showSpinner();
		}
	}
	
	private void hideSpinner() {
		YinzMenuActivity baseActivity = (YinzMenuActivity)getLifecycleActivity();
		if (baseActivity != null) {
			baseActivity.hideSpinner();
		}
	}

	/**
	 * Captures the activity on the calling thread and shows its spinner on the UI thread; safe to
	 * call from workers.
	 */
	private void postShowSpinner() {
		final YinzMenuActivity baseActivity = (YinzMenuActivity)getLifecycleActivity();
		postOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (baseActivity != null) {
					baseActivity.showSpinner();
				}
			}
		});
	}
	private void postHideSpinner() {
		final YinzMenuActivity baseActivity = (YinzMenuActivity)getLifecycleActivity();
		postOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (baseActivity != null) {
					baseActivity.hideSpinner();
				}
			}
		});
	}
	/**
	 * Sends the saved file to a chooser; the stream URI is built from the media directory name and
	 * savedFile's name.
	 */
	private void shareImage() {
		
		Uri imgUri = FileSystemUtils.getOutputMediaFileUri(getContext(), getContext().getString(R.string.media_directory_name), savedFile.getName());
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, selectedKeepsake.social.text);
		sendIntent.setType("text/plain");
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
		sendIntent.setType("image/*");
		startActivity(Intent.createChooser(sendIntent, null));
	}

	@Override
	public void shareOnTwitter() {

		// The bitmap is inserted into the media store to get a content URI that the composer can
		// attach.
		String bitmapPath = MediaStore.Images.Media.insertImage(getLifecycleActivity().getContentResolver(), resultPhoto, "", null);
		Uri bitmapUri = Uri.parse(bitmapPath);
		
		TweetComposer.Builder builder = new TweetComposer.Builder(getLifecycleActivity())
				.text(selectedKeepsake.social.twitter.length() > 0 ? selectedKeepsake.social.twitter : "")
				.image(bitmapUri);
		Intent intent = builder.createIntent();
		// Uses the request code that onResult checks to treat the result as a tweet.
		this.startActivityForResult(intent, KeepsakeActivity.TWEET_COMPOSER_REQUEST_CODE);
	}
	
	@Override
	public void shareOnFacebook() {}
	@Override
	public void shareInEmail() {}
	@Override
	public void shareInTextMessage() {}
	/**
	 * Shares only the keepsake's text and URL, one per line, with no image, and logs a SYS_SHR
	 * analytics event.
	 */
	@Override
	public void systemShare() {
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), "SYS_SHR");
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, selectedKeepsake.social.text + "\n" + selectedKeepsake.social.url);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, null));
	}
	
	@Override
	public int getAnalyticsMajorResource()
	{
		// Supplies the keepsake major analytics string resource for this screen.
		return R.string.analytics_res_major_keepsake;
	}
}
