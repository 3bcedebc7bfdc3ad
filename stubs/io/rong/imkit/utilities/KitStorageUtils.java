// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: where
// media are kept under scoped storage (Android 10 and later).
package io.rong.imkit.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class KitStorageUtils {
    private KitStorageUtils() {
    }

    /** True when the device runs Android 10+ and the app targets it, i.e. scoped storage applies. */
    public static boolean isBuildAndTargetForQ(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    /** The app's own folder for videos (made when missing). */
    public static String getVideoSavePath(Context context) {
        return folder(context, Environment.DIRECTORY_MOVIES);
    }

    /** The app's own folder for pictures (made when missing). */
    public static String getImageSavePath(Context context) {
        return folder(context, Environment.DIRECTORY_PICTURES);
    }

    private static String folder(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
