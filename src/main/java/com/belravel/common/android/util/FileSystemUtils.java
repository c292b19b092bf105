package com.belravel.common.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files in a folder of the shared Pictures directory, and their content URIs for other apps
 * (through the app's FileProvider, authority "<package>.fileprovider").
 */
public class FileSystemUtils {

    /** The file, its folder made if needed; null when the folder can't be made. */
    public static File getOutputMediaFile(Context context, String directoryName, String fileName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        return new File(directory, fileName);
    }

    public static Uri getOutputMediaFileUri(Context context, String directoryName, String fileName) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider",
                getOutputMediaFile(context, directoryName, fileName));
    }
}
