/*
 * Displays one image URL in a zoomable PhotoView and, when allowed, lets a long press save it. The
 * URL and a save flag travel in the arguments set by getInstance. onCreateView loads the image
 * with Glide, skipping both caches, and hides the loading GIF once the image is ready.
 * onViewCreated wires taps on the image or its container to the host's close callback, which is
 * captured in onAttach. Saving shows a one-item popup, checks storage permissions, downloads the
 * file through downLoadImg into CRM/IMA, and has the media scanner index it once the returned
 * LiveData reports success.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.tools.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.commonlibrary.util.MD5Util;
import com.ixbebex.crm.R;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ImageFragment extends Fragment {

    /**
     * Host callback obtained in onAttach; the click handlers check it for null before use.
     */
    private CloseImgDialog closeImgDialog;
    PhotoView img;
    RelativeLayout linearLayout;
    GifImageView gifLoding;
    private static final String URL = "url";
    private static final String CAN_SAVE = "CAN_SAVE";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the picture or its surrounding layout asks the host to close the whole viewer.
        img.setOnClickListener(v -> {
            if (closeImgDialog != null) closeImgDialog.close();
        });
        linearLayout.setOnClickListener(v -> {
            if (closeImgDialog != null) closeImgDialog.close();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.img_dialog_item, container, false);
        RequestOptions requestOptions = new RequestOptions();
        img = view.findViewById(R.id.img);
        linearLayout = view.findViewById(R.id.linear_layout);
        gifLoding = view.findViewById(R.id.gif_loding);

        // Both the disk and memory caches are skipped, so the image is fetched again each time the
        // view is created.
        Glide.with(this)
                .load(getArguments().getString(URL))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the loading GIF
                        // stays visible because only success hides it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        gifLoding.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into the PhotoView
                        // after the GIF is hidden.
                        return false;
                    }
                })
                .apply(requestOptions).into(img);

        // A missing CAN_SAVE argument is treated as true; when it is false no long-press handler
        // is installed.
        if (getArguments().getBoolean(CAN_SAVE, true)) {
            img.setOnLongClickListener(v -> {
                // Opens the save-picture popup for the image URL; returning false leaves the long
                // press unconsumed.
                saveVideo(getArguments().getString(URL));
                return false;
            });
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the URL and save flag into the arguments bundle, which onCreateView reads back and
     * which survives recreation by the fragment manager.
     */
    public static ImageFragment getInstance(String url, boolean canSave) {
        ImageFragment instance = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putBoolean(CAN_SAVE, canSave);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Implemented by the host activity so that a tap on any page can close the whole viewer.
     */
    public interface CloseImgDialog {
        void close();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // CloseImgDialog.
        closeImgDialog = (CloseImgDialog) context;
    }

    private void saveVideo(String uri) {

        String[] items = new String[]{getString(R.string.rc_save_picture)};
        OptionsPopupDialog.newInstance(getContext(),
                items).setOptionsPopupDialogListener((int which) -> {
            // Item 0 is the only option, and the download starts only when the permission check
            // returns true.
            if (which == 0) {
                String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                if (!PermissionCheckUtil.requestPermissions(getActivity(), permissions)) {
                    return;
                }
                try {
                    // Observing with the fragment as lifecycle owner ties delivery to the
                    // fragment's lifecycle. Only a SUCCESS result triggers the scan and toast, and
                    // an error result shows nothing. Exceptions thrown while starting the download
                    // are reported to Bugly instead of crashing.
                    downLoadImg(uri).observe(ImageFragment.this, new Observer<Resource<String>>() {
                        @Override
                        public void onChanged(Resource<String> stringResource) {
                            if (stringResource.getStatus() == Status.SUCCESS) {
                                MediaScannerConnection.scanFile(getActivity(), new String[]{stringResource.getData()}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
                                ToastUtils.s(getContext(), getString(R.string.rc_save_picture_at));
                            }
                        }
                    });
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }

        }).show();
    }


    /**
     * Returns LiveData that starts at loading and later receives either success with the saved
     * file path or error. The download callbacks use postValue so updates can come from any
     * thread, but the first value uses setValue, so this must be called on the main thread.
     */
    public static LiveData<Resource<String>> downLoadImg(String url) {
        MutableLiveData<Resource<String>> result = new MutableLiveData<>();
        result.setValue(Resource.Companion.loading(null));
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

        // Target file is CRM/IMA/<md5 of url>[.extension without query]
        String path3;
        // The branches without ext1 apply only when a split yields no pieces.
        if (ext1 != null) {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "IMA" + File.separator + MD5Util.encrypt(url) + "." + ext1;
        } else if (ext != null) {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "IMA" + File.separator + MD5Util.encrypt(url) + "." + ext;
        } else {
            path3 = Environment.getExternalStorageDirectory() + File.separator + "CRM" + File.separator + "IMA" + File.separator + MD5Util.encrypt(url);
        }

        // With re-download not forced, an image saved earlier from the same URL can be reused at
        // the same path.
        FileDownloader.getImpl().create(url).setPath(path3).setForceReDownload(false).setListener(new FileDownloadListener() {
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            protected void completed(BaseDownloadTask task) {
                result.postValue(Resource.Companion.success(task.getPath()));
            }

            protected void error(BaseDownloadTask task, Throwable e) {
                // The error carries code 0 and no data, so observers learn only that the download
                // failed.
                result.postValue(Resource.Companion.error(0, null));
            }

            protected void warn(BaseDownloadTask task) {
            }
        }).start();
        return result;
    }
}
