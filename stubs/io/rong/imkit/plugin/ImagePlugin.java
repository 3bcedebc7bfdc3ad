// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// image plugin. It lets the user pick images with the system's content picker, copies each into the
// app's cache folder and sends it as an ImageMessage (the kit uploads the file to the server's file
// store first, see RongIMClient.setServerInfo).
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.rong.common.FileUtils;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImagePlugin implements IPluginModule {
    /** Request code of the picker (the low 16 bits that a fragment allows). */
    private static final int REQUEST_PICK = 0x4d21;

    private Fragment fragment;
    private RongExtension extension;

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_image);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.fragment = currentFragment;
        this.extension = extension;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        currentFragment.startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || fragment == null || extension == null) {
            return;
        }
        List<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        Context context = fragment.requireContext().getApplicationContext();
        RongExtension target = extension;
        new Thread(() -> {
            for (Uri uri : picked) {
                File copy = new File(context.getCacheDir(), "rong-send-" + UUID.randomUUID() + ".jpg");
                if (FileUtils.copyFile(context, uri, copy.getPath())) {
                    Uri local = Uri.fromFile(copy);
                    Message message = Message.obtain(target.getTargetId(), target.getConversationType(), ImageMessage.obtain(local, local, false));
                    RongIM.getInstance().sendImageMessage(message, null, null, (RongIMClient.SendImageMessageCallback) null);
                }
            }
        }, "rong-image-send").start();
    }
}
