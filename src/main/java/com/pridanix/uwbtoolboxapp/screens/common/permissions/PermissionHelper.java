package com.pridanix.uwbtoolboxapp.screens.common.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The answer to requestPermission reaches the activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

    private final Activity mActivity;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for one permission; requestCode comes back with the result to tell requests apart.
     */
    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }

    /**
     * After a refusal, true when Android will no longer ask the user for this permission.
     */
    public boolean isPermissionDeclinedForever(String permission) {
        // Before any request Android also gives no rationale, so this is true then too; ask only
        // after a refusal.
        return !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }
}
