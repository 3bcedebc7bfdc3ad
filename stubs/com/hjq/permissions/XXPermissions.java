// Stand-in for XXPermissions, old API (com.hjq.permissions), which the registry doesn't serve: asks for
// runtime permissions through the framework's request dialog (by the activity's result registry, so
// the activity must be a ComponentActivity, as AppCompatActivity is) and reports what was granted and
// denied. MANAGE_EXTERNAL_STORAGE has no dialog: from Android 11 it counts as granted only while the
// app has all-files access, and is otherwise reported as denied for good (startPermissionActivity
// opens its settings page); before Android 11 it stands for reading and writing external storage.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** Asks for the permissions not yet granted; may be called from any thread. */
    public void request(OnPermission callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) return;
            List<String> names = new ArrayList<>();
            for (String name : permissions) {
                if (MANAGE_EXTERNAL_STORAGE.equals(name) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    names.add("android.permission.READ_EXTERNAL_STORAGE");
                    names.add("android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    names.add(name);
                }
            }
            List<String> granted = new ArrayList<>();
            List<String> toAsk = new ArrayList<>();
            List<String> deniedForGood = new ArrayList<>();
            for (String name : names) {
                if (isGranted(activity, name)) {
                    granted.add(name);
                } else if (MANAGE_EXTERNAL_STORAGE.equals(name)) {
                    deniedForGood.add(name);
                } else {
                    toAsk.add(name);
                }
            }
            if (toAsk.isEmpty()) {
                report(callback, granted, deniedForGood, !deniedForGood.isEmpty());
                return;
            }
            ask((ComponentActivity) activity, toAsk, granted, deniedForGood, callback);
        });
    }

    /** Opens the system page where the user can grant the given permissions by hand. */
    public static void startPermissionActivity(Activity activity, List<String> denied) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && denied != null && denied.contains(MANAGE_EXTERNAL_STORAGE)) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        activity.startActivity(intent);
    }

    private static boolean isGranted(Activity activity, String name) {
        if (MANAGE_EXTERNAL_STORAGE.equals(name)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    private static void report(OnPermission callback, List<String> granted, List<String> denied, boolean never) {
        if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.noPermission(denied, never);
    }

    private static void ask(ComponentActivity activity, List<String> toAsk, List<String> granted,
                            List<String> deniedForGood, OnPermission callback) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "XXPermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> results) -> {
                    launcher[0].unregister();
                    List<String> denied = new ArrayList<>(deniedForGood);
                    boolean never = !deniedForGood.isEmpty();
                    for (String name : toAsk) {
                        if (Boolean.TRUE.equals(results.get(name))) {
                            granted.add(name);
                        } else {
                            denied.add(name);
                            if (!activity.shouldShowRequestPermissionRationale(name)) never = true;
                        }
                    }
                    report(callback, granted, denied, never);
                });
        launcher[0].launch(toAsk.toArray(new String[0]));
    }
}
