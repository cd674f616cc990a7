// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests.
 */
public class UtilPermission {
    private static final int REQUEST_CAMERA = 1001;

    private final Activity activity;

    public UtilPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when CAMERA is already granted; otherwise asks the user for it and returns false.
     */
    public boolean requestCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        return false;
    }
}
