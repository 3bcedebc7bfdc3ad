/*
 * Measures, formats and deletes the app's cache directories, and queries per-volume storage
 * statistics for the app's uid. getTotalCacheSize adds the internal cache to the external cache,
 * the latter only when external storage is mounted, using the recursive getFolderSize, and
 * getFormatSize turns the byte count into text. clearAllCache walks the same two directories with
 * the recursive deleteDir and also removes two WebView databases. init calls getAppSizeO only on
 * API 26 and later, where StorageStatsManager exists.
 */
package com.ixbebex.crm.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager

import java.io.File
import java.io.IOException
import java.util.UUID

object CacheDataManager {
    /**
     * 方法描述：getTotalCacheSize方法, 通过递归获取总缓存大小
     *
     * @param context
     * @return  返回值为long，这个version作为byte大小返回, 不加格式化会很长
     * @see CacheDataManager
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): Long {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return cacheSize
    }

    /**
     * 方法描述：getFolderSize 方法, 递归获取目录下所有文件大小
     *
     * @param file
     * @return
     * @see CacheDataManager
     */
    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            // A null file or a null listFiles result throws here and is caught below, so the
            // method returns whatever was summed before the failure, which is 0 for an unreadable
            // top directory.
            file!!.listFiles().forEach { child ->
                size = size + if (child.isDirectory) {
                    getFolderSize(child)
                } else {
                    child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }
    /**
     * 对缓存大小进行格式化 方法描述：getFormatSize方法
     *
     * @param size
     * @return
     * @see CacheDataManager
     */
    fun getFormatSize(size: Long): String {
        // Example: 3,670,016 bytes gives 3584 KB and 3 MB, and the leftover 512 KB goes after the
        // dot, producing "3.512MB"; anything under 1 MB starts with "0.".
        val kiloByte = size / 1024
        var megaByte = kiloByte / 1024

        val resultMegaByte = megaByte.toInt().toString()
        return "$resultMegaByte.${(kiloByte % 1024).toInt()}MB"
    }
    /**
     * 清除缓存
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        }
    }
    /**
     * Deletes children depth first and returns false at the first child that cannot be removed.
     * The directory itself comes last because File.delete fails on a non-empty directory. A null
     * dir skips the loop and throws at dir!!.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            dir.list().forEachIndexed { index, file ->
                if (!deleteDir(File(dir, file))) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    fun init(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getAppSizeO(context)
        }
    }

    fun getAppSizeO(context: Context) {
        val storageStatsManager: StorageStatsManager =
             context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        val storageManager: StorageManager =
             context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volumes = storageManager.storageVolumes
        for (volume in volumes) {
            val uuid = volume.uuid
            val uuid1: UUID = try {
                // A null volume UUID stands for primary storage and maps to UUID_DEFAULT; a UUID
                // string that does not parse skips that volume.
                if (uuid == null) StorageManager.UUID_DEFAULT else UUID.fromString(uuid)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                continue
            }
            val uid = getUid(context, context.packageName)

            try {
                storageStatsManager.queryStatsForUid(uuid1, uid)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun getUid(context: Context, pakName: String?): Int {
        return try {
            // Returns -1 when the package is not installed; a null pakName throws at the !!
            // instead.
            context.packageManager.getApplicationInfo(pakName!!, PackageManager.GET_META_DATA).uid
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }
}
