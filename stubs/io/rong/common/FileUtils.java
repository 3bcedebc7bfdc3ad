// Part of the stand-in for RongCloud IMLib (io.rong.common), which the registry doesn't serve: file
// copies for saving and sending media.
package io.rong.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** Copies [src] to [dir]/[name] (the folder is made); the copy, or null when it failed. */
    public static File copyFile(File src, String dir, String name) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
            return null;
        }
        File dest = new File(folder, name);
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dest) ? dest : null;
        } catch (IOException e) {
            Log.w(TAG, "copy " + src + ": " + e);
            return null;
        }
    }

    /** Copies what [uri] names (content: or file:) to [destPath]; true when it worked. */
    public static boolean copyFile(Context context, Uri uri, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && copy(in, dest);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "copy " + uri + ": " + e);
            return false;
        }
    }

    /** The last part of a path ("a/b/c.jpg" gives "c.jpg"). */
    public static String getFileNameWithPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static boolean copy(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return true;
    }
}
