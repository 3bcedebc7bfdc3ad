// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve:
// runtime-permission checks and requests.
package io.rong.imkit.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;

public final class PermissionCheckUtil {
    private static final int REQUEST_CODE = 0x52c3;

    private PermissionCheckUtil() {
    }

    /** True when every one of [permissions] is granted. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when all are granted already; else asks for the missing ones and answers false. */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /** The text that names the permissions of an answer that were not granted. */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        PackageManager pm = context.getPackageManager();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                continue;
            }
            String name;
            try {
                name = pm.getPermissionInfo(permissions[i], 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                name = permissions[i];
            }
            if (names.length() > 0) {
                names.append('、');
            }
            names.append(name);
        }
        return context.getString(R.string.rc_permission_missing, names.toString());
    }
}
