/*
 * Plays a video named by the intent, which is either a remote http(s) URL or a local content URI.
 * A remote URL is first downloaded to a file named from the URL's MD5 under CRM/VIDEO on external
 * storage, with loading progress shown in a text view. Once the download completes, the file plays
 * through JZMediaIjk and the save action in the overflow panel is enabled. A local URI is resolved
 * through the content resolver to a file path and thumbnail. Saving only asks the media scanner to
 * index the downloaded file, and all players are released on pause and destroy.
 */
package com.ixbebex.crm.ui.marketing.customer;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.tools.ToastUtils;
import com.ixbebex.commonlibrary.util.MD5Util;
import com.ixbebex.crm.BaseActivity;
import com.ixbebex.crm.R;
import com.ixbebex.crm.control.JZMediaIjk;
import com.ixbebex.crm.util.MoHuGlide;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Message;

import java.io.File;

public class VideoActivity extends BaseActivity {
    public static final String VIDEO_URI = "videoUri";
    public static final String IMG_URI = "IMG_URI";
    public static final String MESSAGE = "MESSAGE";
    JzvdStd videoPlayer;
    TextView tvProgress;
    ImageView imgClose;
    ImageView imgMore;
    private String videoUri;
    private String imgUri;
    private String from;
    TextView tvBlackName;
    RelativeLayout relativeAction;
    FrameLayout frameContent;
    /**
     * Set only when the download completes; the save action reads its path.
     */
    private BaseDownloadTask task;
    private Message message;

    public VideoActivity() {
        from = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_activity);
        this.videoPlayer = findViewById(R.id.video_player);
        this.tvProgress = findViewById(R.id.tv_progress);
        this.imgClose = findViewById(R.id.img_close);
        this.imgMore = findViewById(R.id.img_more);
        this.relativeAction = findViewById(R.id.relative_action);
        this.tvBlackName = findViewById(R.id.tv_black_name);
        this.imgClose.setOnClickListener(v -> this.finish());
        // Saving uses the finished download's file path, which is why this text stays disabled
        // until the download completes; the panel is then hidden (8 is View.GONE).
        this.tvBlackName.setOnClickListener(v -> {
            this.saveVideo(this.task.getPath());
            this.relativeAction.setVisibility(8);
        });
        // A tap on the panel dismisses it, and the more icon shows it again (0 is View.VISIBLE).
        this.relativeAction.setOnClickListener(v -> this.relativeAction.setVisibility(8));
        this.imgMore.setOnClickListener(v -> this.relativeAction.setVisibility(0));
        this.imgUri = this.getIntent().getStringExtra(IMG_URI);
        this.videoUri = this.getIntent().getStringExtra(VIDEO_URI);
        // The player's own start and back buttons are hidden and the progress text is shown until
        // playback is ready.
        this.videoPlayer.startButton.setVisibility(8);
        this.videoPlayer.backButton.setVisibility(8);
        this.tvProgress.setVisibility(0);
        this.message = this.getIntent().getParcelableExtra(MESSAGE);
        tvBlackName.setEnabled(false);
        // Without a FROM extra the more icon is hidden, though a long press on the video can still
        // open the action panel.
        if (this.getIntent().getStringExtra("FROM") == null) {
            this.imgMore.setVisibility(8);
        }

        this.videoPlayer.textureViewContainer.setOnLongClickListener(v -> {
            this.relativeAction.setVisibility(0);
            // Returning false leaves the long press unconsumed.
            return false;
        });
        // Any URI containing an http or https scheme is treated as remote and downloaded;
        // everything else is taken as a content URI.
        if (this.videoUri.contains("http://") || this.videoUri.contains("https://")) {
            // A cover image is loaded into the player thumbnail only when a non-empty IMG_URI
            // extra was given.
            if (this.imgUri != null && !this.imgUri.equals("")) {
                MoHuGlide.getInstance().glideImgNoDefault(this, this.imgUri, this.videoPlayer.thumbImageView);
            }
            this.downLoadVideo(this.videoUri, new FileDownloadLargeFileListener() {
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    VideoActivity.this.tvProgress.setText("正在加载");
                }

                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // The percentage is integer division of bytes done times 100 by the total; for
                    // example, 5,000,000 of 20,000,000 bytes shows 25%.
                    VideoActivity.this.tvProgress.setText("正在加载" + soFarBytes * 100L / totalBytes + "%");
                }

                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                }

                protected void completed(BaseDownloadTask task) {
                    VideoActivity.this.tvProgress.setVisibility(8);
                    VideoActivity.this.videoPlayer.startButton.setVisibility(0);
                    // Plays the local downloaded file rather than the URL, then stores the task so
                    // the save action can reach its path.
                    VideoActivity.this.videoPlayer.setUp(task.getPath(), "", 0, JZMediaIjk.class);
                    VideoActivity.this.videoPlayer.startVideo();
                    tvBlackName.setEnabled(true);
                    VideoActivity.this.task = task;
                }

                protected void error(BaseDownloadTask task, Throwable e) {
                    Log.e("下载错误", String.valueOf(e.getMessage()), e);
                    // The progress text stays on screen showing the failure, and the start button
                    // stays hidden.
                    VideoActivity.this.tvProgress.setText("加载失败");
                }

                protected void warn(BaseDownloadTask task) {
                }
            });
        } else {
            this.videoUri = this.getIntent().getStringExtra("videoUri");
            String[] thumColumns = new String[]{"_id", "_data"};
            // Asks the content provider for the row's id and file path; if the cursor is null or
            // empty, the player is left without a source.
            Cursor thumCursor = this.getContentResolver().query(Uri.parse(this.videoUri), thumColumns, (String) null, (String[]) null, (String) null);
            if (thumCursor != null && thumCursor.moveToFirst()) {
                long id = thumCursor.getLong(thumCursor.getColumnIndexOrThrow("_id"));
                int dataColumn = thumCursor.getColumnIndexOrThrow("_data");
                // Kind 1 is the mini thumbnail size, looked up by the video's media id.
                Bitmap thumBmp = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, 1, (BitmapFactory.Options) null);
                String path = thumCursor.getString(dataColumn);
                this.videoPlayer.setUp(path, "", 0, JZMediaIjk.class);
                this.videoPlayer.thumbImageView.setImageBitmap(thumBmp);
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing every player here and in onPause stops playback whenever the screen leaves the
        // foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * Does not copy the file. When the permission check returns true, the already-downloaded file
     * is handed to the media scanner so it appears in the gallery, and a success toast is shown.
     */
    private void saveVideo(String uri) {
        this.getString(R.string.rc_save_video);
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionCheckUtil.requestPermissions(this, permissions)) {
            MediaScannerConnection.scanFile(this, new String[]{uri}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
            ToastUtils.s(this, this.getString(R.string.rc_save_video_success));
        }

    }

    public void downLoadVideo(String url, FileDownloadListener listener) {
        String[] s = url.split("\\.");
        String ext = null;
        String ext1 = null;
        if (s.length > 0) {
            ext = s[s.length - 1];
        }

        if (ext != null) {
            String[] extSplit = ext.split("\\?");
            if (extSplit.length > 0) {
                ext1 = extSplit[0];
            }
        }

        // Target file is CRM/VIDEO/<md5 of url>[.extension without query]
        String path3;
        // ext1 is preferred; the other branches apply only when a split yields no pieces, as for a
        // URL made only of dots.
        if (ext1 != null) {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "VIDEO" + File.separator + MD5Util.encrypt(url) + "." + ext1;
        } else if (ext != null) {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "VIDEO" + File.separator + MD5Util.encrypt(url) + "." + ext;
        } else {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "VIDEO" + File.separator + MD5Util.encrypt(url);
        }

        // Because re-download is not forced and the name depends only on the URL, opening the same
        // video again can reuse the file at the same path.
        FileDownloader.getImpl().create(url).setPath(path3).setForceReDownload(false).setListener(listener).start();
    }

    public void onShowSaveDialog() {
    }
}
