// Stand-in for the image loader inside RongCloud IMKit (io.rong.imageloader), which the registry
// doesn't serve: loads http(s), file: and content: images into ImageViews off the main thread,
// keeping every downloaded file in a disk cache (the app's cache folder "rong-images", one file per
// URL) that getDiskCache().get(url) finds again, e.g. to save a picture that is on screen.
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final int MAX_SIDE = 1280;

    private final DiskCache diskCache = new DiskCache();
    private final ExecutorService pool = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "rong-image");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Context context;
    /** The URL each view is to show last: a late load of an earlier one does not overwrite it. */
    private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<>());

    /** The downloaded files, one per URL. */
    public static final class DiskCache {
        private volatile File dir;

        /** The cached file of [url]; null when it was never downloaded. */
        public File get(String url) {
            File f = file(url);
            return f != null && f.isFile() ? f : null;
        }

        File file(String url) {
            if (dir == null || url == null) {
                return null;
            }
            try {
                byte[] d = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) {
                    sb.append(String.format("%02x", b));
                }
                return new File(dir, sb.toString());
            } catch (NoSuchAlgorithmException | IOException e) {
                return null;
            }
        }
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Sets the loader up with the application's cache folder (done by RongIM.init). */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        File dir = new File(this.context.getCacheDir(), "rong-images");
        if (dir.isDirectory() || dir.mkdirs()) {
            diskCache.dir = dir;
        }
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    /** Shows the image of [uri] in [view] once loaded (nothing when it can't be loaded). */
    public void displayImage(String uri, ImageView view) {
        wanted.put(view, uri);
        // A null or empty URI leaves the view's current image; UIL by default clears it, or shows
        // the options' empty-URI image.
        if (uri == null || uri.isEmpty()) {
            return;
        }
        pool.execute(() -> {
            // There is no memory cache, so each call decodes again, whereas UIL looks in its
            // memory cache first.
            Bitmap bitmap = load(uri);
            if (bitmap != null) {
                main.post(() -> {
                    if (uri.equals(wanted.get(view))) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        try {
            Uri u = Uri.parse(uri);
            String scheme = u.getScheme() == null ? "file" : u.getScheme();
            if (scheme.startsWith("http")) {
                File f = diskCache.get(uri);
                if (f == null) {
                    f = download(uri);
                }
                return f == null ? null : decode(f.getPath());
            }
            if (scheme.equals("file")) {
                return decode(u.getPath());
            }
            if (context != null) {
                try (InputStream in = context.getContentResolver().openInputStream(u)) {
                    return in == null ? null : BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w("ImageLoader", uri + ": " + e);
        }
        return null;
    }

    private File download(String url) throws IOException {
        File f = diskCache.file(url);
        if (f == null) {
            return null;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10_000);
        c.setReadTimeout(30_000);
        try (InputStream in = c.getInputStream()) {
            if (c.getResponseCode() != 200) {
                return null;
            }
            File part = new File(f.getPath() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return part.renameTo(f) ? f : null;
        } finally {
            c.disconnect();
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= MAX_SIDE || bounds.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
