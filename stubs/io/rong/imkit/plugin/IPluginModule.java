// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: a
// button of the conversation screen's plugin bar (title, click) that gets the activity results and
// the permission answers that it asked for through the input bar.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    /**
     * IMKit's interface also declares obtainDrawable for the button's icon; this stub has none.
     */
    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** The answer to RongExtension.requestPermissionForPluginResult; true when the plugin dealt with it. */
    default boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }
}
