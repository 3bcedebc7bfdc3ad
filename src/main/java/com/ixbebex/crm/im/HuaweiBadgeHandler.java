/*
 * Pushes an unread count to the launcher's icon badge by calling a content provider method on a
 * single background thread. The constructor resolves the app's package name and launch activity
 * class. updateBadgeCount checks the launcher's version code on every call and only then queues a
 * runnable. The runnable captures the count and sends the package, class and count in a Bundle.
 */
package com.ixbebex.crm.im;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 华为桌面图标显示未读消息数
 */

public class HuaweiBadgeHandler{
    private static final String TAG = HuaweiBadgeHandler.class.getSimpleName();

    private Context context;
    /**
     * Set to true only when a new enough launcher is found. A failed lookup or a lower version
     * leaves the earlier value in place, so once true it stays true while launchClassName is
     * non-null.
     */
    private boolean isSupportedBade=false;
    private ExecutorService executorService;
    private String launchClassName;
    private String packageName;



    public HuaweiBadgeHandler(Context context){
        // A single thread runs queued updates one at a time in submission order, off the caller's
        // thread.
        executorService = Executors.newSingleThreadExecutor();
        this.context=context;
        try {
            packageName=context.getPackageName();
            Intent launchIntent=context.getPackageManager().getLaunchIntentForPackage(packageName);
            // With no launch intent the dereference throws, the exception is caught, and
            // launchClassName stays null, which disables badges in checkIsSupportedByVersion.
            launchClassName=launchIntent.getComponent().getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新未读数
     */
    public void updateBadgeCount(int count){
        checkIsSupportedByVersion();
        if(isSupportedBade) {
            ChangeBadgeRunnable changeBadgeRunnable=new ChangeBadgeRunnable(count);
            executorService.submit(changeBadgeRunnable);
        }


    }

    /**
     * 检查桌面版本是否支持气泡数字
     */
    private void checkIsSupportedByVersion(){
        if(launchClassName==null){
            isSupportedBade=false;
            return;
        }
        try {
            // If the launcher package is not installed, getPackageInfo throws, the exception is
            // printed, and the flag keeps its previous value.
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo("com.huawei.android.launcher",0);
            int versionCode=packageInfo.versionCode;
            // A version code of 63025 or higher enables badges; 63024 leaves the flag unchanged.
            if(versionCode>=63025){
                isSupportedBade=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class ChangeBadgeRunnable implements Runnable{
        /**
         * The count is fixed when the runnable is built, so each queued update delivers its own
         * value even if later calls follow quickly.
         */
        private int count;
        ChangeBadgeRunnable(int count){
            this.count=count;
        }
        @Override
        public void run() {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("package", packageName);

                bundle.putString("class", launchClassName);
                bundle.putInt("badgenumber", count);
                Log.e("badgenumber",""+count);
                // Any failure of the provider call, such as a missing provider, is caught here on
                // the executor thread and does not reach updateBadgeCount's caller.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
