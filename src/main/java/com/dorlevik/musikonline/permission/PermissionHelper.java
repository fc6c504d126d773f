/*
 * Routes runtime-permission results to callbacks held in a static map keyed by request code. A
 * result for an unknown code is ignored. A single denied permission makes the whole request
 * denied.
 */
package com.dorlevik.musikonline.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.SparseArray;

public class PermissionHelper {

    private static int requestCode = 0;
    private static SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            // The entry is removed before either callback runs, so a repeated result for the same
            // code finds nothing and each callback fires at most once.
            pendingCallbacks.remove(requestCode);
            // An interrupted request brings no results and counts as denied.
            if (grantResults.length == 0) {
                callback.onDenied();
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied();
                    return;
                }
            }
            callback.onGranted();
        }
    }
}
