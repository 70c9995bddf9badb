package com.solmevel.mp3cutter.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriHelper {
    /**
     * The authority must match the app's declared FileProvider, or getUriForFile throws. Below API
     * 24 a file uri is returned.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a content uri from the app's file provider is used
            return FileProvider.getUriForFile(context, "com.solmevel.mp3cutter.provider", file);
        }
        return Uri.fromFile(file);
    }
}
