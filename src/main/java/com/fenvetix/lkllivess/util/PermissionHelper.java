package com.fenvetix.lkllivess.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the liveness screen needs (camera, storage) that are not granted yet.
 */
public class PermissionHelper {
    private Activity activity;
    private SparseArray permissions;

    public PermissionHelper(Activity activity, SparseArray permissions) {
        this.activity = activity;
        this.permissions = permissions;
        requestMissing();
    }

    private void requestMissing() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List missing = new ArrayList();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = (String) permissions.valueAt(i);
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions((String[]) missing.toArray(new String[missing.size()]), 0);
        }
    }
}
