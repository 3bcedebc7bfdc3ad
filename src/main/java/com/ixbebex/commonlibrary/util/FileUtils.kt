/*
 * Helpers that copy files and save bitmaps on the local file system. The copy methods create
 * missing folders and overwrite an existing target. The bitmap savers share saveBitmap, which
 * returns the written file's absolute path, or an empty string when there is nothing to write.
 */
package com.ixbebex.commonlibrary.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.ixbebex.commonlibrary.base.App
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /** Copies the file into dirPath (made if missing) as fileName. */
    @JvmStatic
    fun copyFile(source: File, dirPath: String, fileName: String): Boolean {
        val dir = File(dirPath)
        if (!dir.exists() && !dir.mkdirs()) {
            return false
        }
        // Overwrites an existing target; a missing source or a failed write throws rather than
        // returning false.
        source.copyTo(File(dir, fileName), true)
        return true
    }

    /** Copies what the uri points at to path. */
    @JvmStatic
    fun copyFile(context: Context, uri: Uri, path: String): Boolean {
        // A null stream from the resolver is the only case that returns false; other I/O errors
        // throw.
        val input = context.contentResolver.openInputStream(uri) ?: return false
        File(path).parentFile?.mkdirs()
        // FileOutputStream truncates any existing file, and use closes both streams even if the
        // copy throws.
        input.use { stream -> FileOutputStream(path).use { stream.copyTo(it) } }
        return true
    }

    /** The last part of a path, e.g. "a.jpg" for "/x/y/a.jpg". */
    @JvmStatic
    fun getFileNameWithPath(path: String?): String = path?.substringAfterLast(File.separator) ?: ""

    /** Writes the bitmap as PNG into the app's cache folder and returns its path. */
    fun saveBitmapToCache(bitmap: Bitmap?, fileName: String?): String =
        saveBitmap(bitmap, App.context.cacheDir, fileName)

    /** Writes the bitmap as PNG into the public pictures folder and returns its path. */
    fun saveBitmapToPublicPictures(bitmap: Bitmap?, fileName: String?): String =
        saveBitmap(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)

    private fun saveBitmap(bitmap: Bitmap?, dir: File, fileName: String?): String {
        if (bitmap == null || fileName.isNullOrEmpty()) {
            return ""
        }
        dir.mkdirs()
        val file = File(dir, fileName)
        // PNG is lossless, so the encoder ignores the quality value of 100.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
