// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: the settings of a choice
// of images, run by forResult through the system's content picker (with the camera offered beside it
// when capture is on). The chosen files go through the filters (a refused one is dropped and its
// cause shown), at most maxSelectable are kept, and the fragment's onActivityResult gets them under
// the request code (Matisse.obtainResult reads them), or RESULT_CANCELED when none is left.
// countable, gridExpectedSize, restrictOrientation, thumbnailScale and imageEngine shape Matisse's
// own grid screen, which the system picker replaces: they are taken and have no effect.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class SelectionCreator {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1;

    SelectionCreator(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /** Offers the camera beside the picker; needs captureStrategy. */
    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // Values under 1 are raised to 1 here, unlike Matisse, which throws
        // IllegalArgumentException for them.
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        FragmentActivity activity = fragment.requireActivity();
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) types[i++] = type.toString();

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(types.length == 1 ? types[0] : "image/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent chooser = Intent.createChooser(pick, null);

        Uri photo = capture && captureStrategy != null ? newPhotoUri(activity) : null;
        if (photo != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, photo);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }

        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "matisse#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    onResult(activity, requestCode, result, photo);
                });
        launcher[0].launch(chooser);
    }

    /** A file for a camera shot in the app's pictures folder, or null when none can be shared. */
    private Uri newPhotoUri(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) return null;
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            return FileProvider.getUriForFile(context, captureStrategy.authority, file);
        } catch (IllegalArgumentException e) {
            // no provider of that authority serves the folder: the picker goes without the camera
            return null;
        }
    }

    private void onResult(Context context, int requestCode, ActivityResult result, Uri photo) {
        List<Uri> chosen = new ArrayList<>();
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (data != null && data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    chosen.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                chosen.add(data.getData());
            } else if (photo != null) {
                chosen.add(photo);
            }
        }
        ArrayList<Uri> kept = new ArrayList<>();
        for (Uri uri : chosen) {
            if (kept.size() >= maxSelectable) break;
            IncapableCause cause = check(context, itemOf(context.getContentResolver(), uri));
            if (cause == null) {
                kept.add(uri);
            } else if (cause.getMessage() != null) {
                Toast.makeText(context, cause.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        if (!fragment.isAdded()) return;
        if (kept.isEmpty()) {
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        } else {
            Intent back = new Intent();
            // Only the Uri list goes into the result, unlike Matisse, which also adds the chosen
            // files' paths, so a lookup of the paths on this Intent finds nothing.
            back.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, kept);
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, back);
        }
    }

    private IncapableCause check(Context context, Item item) {
        for (Filter filter : filters) {
            IncapableCause cause = filter.filter(context, item);
            if (cause != null) return cause;
        }
        return null;
    }

    private static Item itemOf(ContentResolver resolver, Uri uri) {
        long size = 0;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) size = cursor.getLong(0);
        } catch (RuntimeException e) {
            // a provider that can't say the size: the item is judged as 0 bytes
        }
        return new Item(uri, resolver.getType(uri), size);
    }
}
