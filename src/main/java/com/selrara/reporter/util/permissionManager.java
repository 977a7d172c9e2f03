package com.selrara.reporter.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class permissionManager {

    private static final int PERMISSION_REQUEST_CODE = 100;

    /*
        Dsc: storage and camera; asks for them and returns false when either is missing
    */
    public static boolean checkPermission(Activity activity) {
        return askFor(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /*
        Dsc: microphone; asks for it and returns false when it is missing
    */
    public static boolean recordAudioPermission(Activity activity) {
        return askFor(activity, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean askFor(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}
