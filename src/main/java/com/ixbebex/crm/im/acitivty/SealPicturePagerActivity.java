/*
 * Adds save, collect and forward actions to the picture pager for whichever image is currently
 * shown. Both the toolbar icons and the rows of the long-press action panel (linearAction) look up
 * that image through mImageAdapter at mCurrentIndex. Collecting goes through the view model's live
 * data, and initModle observes its result to show a toast. Forwarding wraps the image's message in
 * a one-element list and opens ForwardActivity. Saving copies a local file, or the image loader's
 * disk-cache file, into external storage and asks the media scanner to index the copy.
 */
package com.ixbebex.crm.im.acitivty;

import android.Manifest;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.luck.picture.lib.tools.ToastUtils;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.crm.R;
import com.ixbebex.crm.im.acitivty.forward.ForwardActivity;
import com.ixbebex.crm.im.viewmodel.SealPicturePagerActivityViewModel;

import io.rong.common.FileUtils;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.activity.PicturePagerActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;

public class SealPicturePagerActivity extends PicturePagerActivity {
    /**
     * Holds the source file found by the most recent saveImg call. Each call resets it to null
     * first, and it stays null when there is no image URI or no cache entry.
     */
    File file;
    private SealPicturePagerActivityViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before initModle runs and before any click handler uses it.
        viewModel = ViewModelProviders.of(this).get(SealPicturePagerActivityViewModel.class);
        // The observer is registered once, here, and is bound to this activity's lifecycle.
        initModle();
        imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImg();
            }
        });
        imgCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageInfo thisInfo = mImageAdapter.getImageInfo(mCurrentIndex);
                // The Message returned by getMessageId is what gets collected, not an id value.
                viewModel.setCollectionLiveData(thisInfo.getMessageId());
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageInfo thisInfo = mImageAdapter.getImageInfo(mCurrentIndex);
                Message message = thisInfo.getMessageId();
                // Mentions are cleared on the message content before the message is handed to the
                // forward screen.
                message.getContent().setMentionedInfo(null);
                Intent intent = new Intent(SealPicturePagerActivity.this, ForwardActivity.class);
                ArrayList<Message> list=new ArrayList<>();
                list.add(message);
                // ForwardActivity receives the message under this extra key, and the list here
                // always holds exactly one message.
                intent.putParcelableArrayListExtra("MESSAGE_LIST", list);
                startActivity(intent);
            }
        });
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel background closes it without doing anything else.
                linearAction.setVisibility(View.GONE);
            }
        });
        linearCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearAction.setVisibility(View.GONE);
            }
        });
        linearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImg();
                linearAction.setVisibility(View.GONE);
            }
        });
        linearCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageInfo thisInfo = mImageAdapter.getImageInfo(mCurrentIndex);
                viewModel.setCollectionLiveData(thisInfo.getMessageId());
                linearAction.setVisibility(View.GONE);
            }
        });
        linearSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first, then the same forward steps as the toolbar share icon
                // run.
                linearAction.setVisibility(View.GONE);
                ImageInfo thisInfo = mImageAdapter.getImageInfo(mCurrentIndex);
                Message message = thisInfo.getMessageId();
                message.getContent().setMentionedInfo(null);
                Intent intent = new Intent(SealPicturePagerActivity.this, ForwardActivity.class);
                ArrayList<Message> list=new ArrayList<>();
                list.add(message);
                intent.putParcelableArrayListExtra("MESSAGE_LIST", list);
                startActivity(intent);
            }
        });
    }

    private void initModle() {
        viewModel.getCollectionLiveData().observe(this, new Observer< Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> userEntityResource) {
                // Only SUCCESS shows the confirmation toast. Other statuses, such as loading or
                // error, are ignored silently.
                if (userEntityResource.getStatus() == Status.SUCCESS) {
                    Toast.makeText(SealPicturePagerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public boolean onPictureLongClick(View v, Uri thumbUri, Uri imageUri) {
        // A long press only reveals the action panel. Returning true reports the long click as
        // handled.
        linearAction.setVisibility(View.VISIBLE);
        return true;
    }
    /**
     * The image is resolved from mCurrentIndex at call time, so this saves the picture on screen
     * when the tap happens. It does nothing if the adapter has no info for that index.
     */
    private void saveImg() {
        ImageInfo thisInfo = mImageAdapter.getImageInfo(mCurrentIndex);
        if (thisInfo != null) {

            thisInfo.getThumbUri();
            Uri imageUri = thisInfo.getLargeImageUri();
            file = null;
            if (imageUri != null) {
                // Local images are read directly, remote ones from the image loader's disk cache
                if (!imageUri.getScheme().startsWith("http") && !imageUri.getScheme().startsWith("https")) {
                    file = new File(imageUri.getPath());
                } else {
                    file = ImageLoader.getInstance().getDiskCache().get(imageUri.toString());
                }
            }
            // If this check returns false, the save stops here. This method does not retry it, so
            // the user has to tap save again.
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                return;
            }

            // The destination is the changYan/IMA folder under the external storage root.
            String path = Environment.getExternalStorageDirectory() + File.separator + "changYan" + File.separator + "IMA";
            if (file != null && file.exists()) {
                // The name is the current time in milliseconds, and the extension is always .jpg
                // whatever the source format. Two saves within the same millisecond would produce
                // the same name.
                String fileName = System.currentTimeMillis() + ".jpg";
                FileUtils.copyFile(file, path + File.separator, fileName);
                // The scan makes the copied file visible to gallery apps through the media store.
                MediaScannerConnection.scanFile(this, new String[]{path + File.separator + fileName}, null, null);
                ToastUtils.s(this, getString(R.string.rc_save_picture_at));
            } else {
                // This covers a null URI, a cache miss and a local path whose file no longer
                // exists.
                ToastUtils.s(this, getString(R.string.rc_src_file_not_found));
            }
        }
    }
}
