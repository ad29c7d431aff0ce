/*
 * Checks runtime permissions for an activity. If every one is granted, success() runs. Otherwise
 * only the missing permissions are requested under request code 100, and failed() runs right away,
 * before the user answers.
 */
package com.obnelia.bscp.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionUtils {

    private static final int REQUEST_CODE = 100;

    /**
     * 权限都已授予时 success(); 否则申请缺少的权限并 failed()
     */
    public static void checkPermission(Activity activity, CheckListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array leaves missing empty, so success() runs without any request.
        if (missing.isEmpty()) {
            listener.success();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            listener.failed();
        }
    }

    public interface CheckListener {
        void success();

        void failed();
    }
}
