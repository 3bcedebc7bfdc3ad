/*
 * Replaces the default image plugin's click with a multi-select image picker. When the extension
 * reports fire status, the inherited image plugin handles the click. Otherwise the code checks
 * storage and camera permissions and opens the picker at once if they are held. If not, it asks
 * the extension to request them under request code 255, and onRequestPermissionResult then either
 * opens the picker or shows the denial message. Picker results come back to the fragment under
 * request code 2013.
 */
package com.ixbebex.crm.im;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.ixbebex.crm.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.Set;

public class SealImgPlug extends ImagePlugin {

    /**
     * Request code handed to forResult; whatever receives the picker's selection has to look for
     * this same value, 2013.
     */
    private int REQUEST_CODE_CHOOSE = 2013;
    /**
     * Authority handed to the capture strategy for the camera photo's file URI; FileProvider only
     * accepts an authority that is declared for the app.
     */
    private static final String FILE_PATH = "com.ixbebex.crm.FileProvider";

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (extension.isFireStatus()) {
            super.onClick(currentFragment, extension);
        } else {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

            // If the permissions are reported as held, the picker opens immediately. Otherwise the
            // extension requests them, and the outcome arrives in onRequestPermissionResult.
            if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
                addVideo(currentFragment);
            } else {
                extension.requestPermissionForPluginResult(permissions, 255, this);
            }
        }
    }

    /**
     * Opens an images-only picker with numbered selection of up to 9 items, a camera entry in the
     * grid, Glide thumbnails at 0.85 scale and two size filters. The grid cell size is read from
     * the fragment's activity resources, so the fragment must be attached.
     */
    public void addVideo(Fragment currentFragment) {
        Matisse.from(currentFragment)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, FILE_PATH))
                .maxSelectable(9)
                .gridExpectedSize(currentFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return MimeType.ofImage();
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // needFiltering limits this check to items whose MIME type is in
                        // constraintTypes, so other items pass untouched.
                        if (!needFiltering(context, item)) {
                            return null;
                        }

                        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. An item of exactly
                        // that size passes, while one byte more is rejected and the message is
                        // shown to the user.
                        if (item.size > 20 * 1024 * 1024){
                            return new IncapableCause("暂不支持20M以上的图片发送哦~");
                        }

                        return null;
                    }
                })
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return MimeType.ofGif();
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Same 20 MB limit and message as the image filter, applied to items
                        // matching the GIF type set.
                        if (!needFiltering(context, item)) {
                            return null;
                        }

                        if (item.size > 20 * 1024 * 1024){
                            return new IncapableCause("暂不支持20M以上的图片发送哦~");
                        }

                        return null;
                    }
                })
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {
        // The requested permissions are checked again rather than read from grantResults.
        // grantResults only feeds the denial message built in the else branch.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), permissions)) {
            addVideo(fragment);
        } else {
            extension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), permissions, grantResults));
        }

        // Returns true on both branches, so the permission result is always reported as handled
        // here.
        return true;
    }


    @Override
    public String obtainTitle(Context context) {
        // The plugin's title is a fixed literal, not a string resource, so it does not follow the
        // device locale.
        return "相册";
    }
}
