/*
 * Runs one photo edit for a chosen template. On first creation it makes a new file in the media
 * folder and launches the camera or the picker. On return it fills that file and decodes it for
 * display, while the template image arrives separately through onImageRetreived. The submit button
 * is enabled only once both the photo and template bitmaps are held. finish hands the keepsake and
 * the file path to KeepsakeActivity. photoPath and photoReady survive recreation through the saved
 * state, so a restored fragment neither relaunches the camera nor loses the file.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nfl.bears.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The edit step: takes a photo with the camera or picks one, as its mode says, into a file of the
 * pictures folder, and shows it under the chosen template. The title bar's submit button returns
 * the file to KeepsakeActivity.onFragmentResult (REQUEST_EDIT_KEEPSAKE); an OVERLAY template is
 * drawn over the photo first. Without a photo it goes back to the pick screen.
 */
public class KeepsakeEditFragment extends YinzFragment implements View.OnClickListener, ImageCache.ImageCacheListener {

    public enum SelectMode {
        PICK_PHOTO,
        TAKE_PHOTO
    }

    /**
     * Bundle and Intent keys: the two arguments come from the caller, and the result Intent reuses
     * ARG_SELECTED_KEEPSAKE for the keepsake.
     */
    private static final String ARG_SELECTED_KEEPSAKE = "Keepsake Edit Activity extra selected keepsake";
    private static final String ARG_PHOTO_MODE = "Keepsake Edit Activity extra photo mode";
    private static final String EXTRA_KEEPSAKE_FILE = "Keepsake Edit Activity extra keepsake file uri";
    private static final String STATE_PHOTO_PATH = "Keepsake Edit photo path";
    private static final String STATE_PHOTO_READY = "Keepsake Edit photo ready";

    private Keepsake keepsake;
    private SelectMode mode;
    private String photoPath;
    private boolean photoReady;
    private Bitmap photo;
    private Bitmap template;
    private ImageView photoView;
    private ImageView templateView;

    public static KeepsakeEditFragment newInstance(Bundle args) {
        KeepsakeEditFragment fragment = new KeepsakeEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required; valueOf throws when the mode is missing or is not a
        // SelectMode name.
        keepsake = (Keepsake) requireArguments().getSerializable(ARG_SELECTED_KEEPSAKE);
        mode = SelectMode.valueOf(requireArguments().getString(ARG_PHOTO_MODE));
        // A restored fragment takes its file path and ready flag from the state and returns early,
        // so no second file is made and no second camera or picker is launched.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            photoReady = savedInstanceState.getBoolean(STATE_PHOTO_READY);
            return;
        }
        String directory = getString(R.string.media_directory_name);
        // The name is built from the current time in milliseconds, so each launch writes to a new
        // file.
        File file = FileSystemUtils.getOutputMediaFile(getContext(), directory, "keepsake_" + System.currentTimeMillis() + ".jpg");
        if (file == null) {
            // When no file can be made, the step ends with RESULT_WRITE_ERROR, posted through
            // postOnUiThread rather than called from inside onCreate.
            postOnUiThread(() -> finish(KeepsakeActivity.RESULT_WRITE_ERROR));
            return;
        }
        photoPath = file.getPath();
        // For TAKE_PHOTO the camera writes straight into the file through a content Uri with write
        // permission granted. For PICK_PHOTO the picker only returns a Uri, whose content
        // onActivityResult copies into the file.
        Intent intent = mode == SelectMode.TAKE_PHOTO
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, FileSystemUtils.getOutputMediaFileUri(getContext(), directory, file.getName()))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The request code is the mode's ordinal; onActivityResult ignores it and goes by the mode
        // field.
        startActivityForResult(intent, mode.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KeepsakeActivity activity = (KeepsakeActivity) getLifecycleActivity();
        // Any result other than RESULT_OK, such as a cancel, returns to the pick screen instead of
        // ending the step.
        if (resultCode != Activity.RESULT_OK) {
            activity.requestFragmentForResult(KeepsakeActivity.REQUEST_PICK_KEEPSAKE, null);
            return;
        }
        if (mode == SelectMode.PICK_PHOTO) {
            // The picked content is copied into photoPath. A null stream is turned into
            // FileNotFoundException so that it takes the same write-error path as a failed copy.
            // try-with-resources closes both streams.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photoPath)) {
                if (in == null) {
                    throw new FileNotFoundException(String.valueOf(data.getData()));
                }
                byte[] buffer = new byte[8192];
                // The copy runs in 8192-byte chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                finish(KeepsakeActivity.RESULT_WRITE_ERROR);
                return;
            }
        }
        // photoReady tells a recreated fragment that the file already holds the photo, so
        // populateViews can show it.
        photoReady = true;
        // showPhoto does nothing before the views exist; populateViews calls it again once they
        // do.
        showPhoto();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.keepsake_edit_fragment;
    }

    @Override
    protected void populateViews() {
        photoView = getView().findViewById(R.id.keepsake_edit_photo);
        templateView = getView().findViewById(R.id.keepsake_edit_template);
        // The template image is requested with this fragment as the listener, and onImageRetreived
        // receives the bitmap.
        WallpaperCache.retreiveImage(handler, keepsake.preview_url, this, keepsake);
        if (photoReady) {
            showPhoto();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The submit button is re-evaluated on every resume from the photo and template already
        // held.
        showSubmitButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
        outState.putBoolean(STATE_PHOTO_READY, photoReady);
    }

    @Override
    public void onImageRetreived(String url, Bitmap bitmap, Object data) {
        // The template is kept even while templateView is null, so the submit check and
        // drawTemplateOverPhoto can still use it.
        template = bitmap;
        if (templateView != null) {
            templateView.setImageBitmap(bitmap);
            showSubmitButton();
        }
    }

    private void showPhoto() {
        if (photoView == null) {
            return;
        }
        try {
            // Decoding can run out of memory on a large photo; that ends the step with
            // RESULT_MEMORY_ERROR.
            photo = BitmapUtils.decodeFile(photoPath, 2);
        } catch (OutOfMemoryError e) {
            finish(KeepsakeActivity.RESULT_MEMORY_ERROR);
            return;
        }
        photoView.setImageBitmap(photo);
        showSubmitButton();
    }

    /** Submitting needs the photo and the template. */
    private void showSubmitButton() {
        KeepsakeActivity activity = (KeepsakeActivity) getLifecycleActivity();
        if (activity != null) {
            activity.showSubmitButton(photo != null && template != null);
        }
    }

    /** The title bar's submit button. */
    @Override
    public void onClick(View v) {
        // Clicks from other views are ignored, and so is the submit button until both bitmaps are
        // present.
        if (v.getId() == R.id.view_button_titlebar_icon && photo != null && template != null) {
            // A WARP photo is returned as taken, with RESULT_OK. An OVERLAY photo gets the
            // template drawn in first, and that step's outcome becomes the result code.
            finish(keepsake.type == Keepsake.Type.OVERLAY ? drawTemplateOverPhoto() : Activity.RESULT_OK);
        }
    }

    private int drawTemplateOverPhoto() {
        try {
            // The full-size file is decoded again, not the displayed bitmap, and copied as mutable
            // ARGB_8888 because a Canvas can only draw into a mutable bitmap.
            Bitmap keepsakePhoto = BitmapFactory.decodeFile(photoPath).copy(Bitmap.Config.ARGB_8888, true);
            // The whole template is stretched over the photo's full bounds, without keeping its
            // aspect: a 1000×1000 template on a 3000×2000 photo is drawn at 3000×2000.
            new Canvas(keepsakePhoto).drawBitmap(template, null,
                    new Rect(0, 0, keepsakePhoto.getWidth(), keepsakePhoto.getHeight()), null);
            // The composite overwrites the photo file as JPEG at quality 90, so the path returned
            // by finish holds the finished keepsake.
            try (OutputStream out = new FileOutputStream(photoPath)) {
                keepsakePhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Activity.RESULT_OK;
        } catch (OutOfMemoryError e) {
            return KeepsakeActivity.RESULT_MEMORY_ERROR;
        } catch (IOException e) {
            return KeepsakeActivity.RESULT_WRITE_ERROR;
        }
    }

    private void finish(int resultCode) {
        KeepsakeActivity activity = (KeepsakeActivity) getLifecycleActivity();
        // A fragment no longer attached to its activity reports nothing.
        if (activity == null) {
            return;
        }
        activity.showSubmitButton(false);
        // The path is passed with every result code, including the error codes.
        Intent result = new Intent()
                .putExtra(ARG_SELECTED_KEEPSAKE, keepsake)
                .putExtra(EXTRA_KEEPSAKE_FILE, photoPath);
        activity.onFragmentResult(KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, resultCode, result);
    }
}
