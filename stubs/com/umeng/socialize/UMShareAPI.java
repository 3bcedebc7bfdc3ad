// Stand-in for UMeng Share (com.umeng.socialize), which the registry doesn't serve. The real
// object passes the results of the WeChat and QQ screens back to the share in progress. No
// share here ever opens such a screen (see ShareAction), so there is never a result to pass on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no share platform screen is ever started, so no result belongs to a share
    }
}
