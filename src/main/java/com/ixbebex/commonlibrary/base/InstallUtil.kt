/*
 * A single shared instance, from getInstance, holds the APK path: setPath must be called before
 * install. install either opens the permission screen or starts the installer, never both in one
 * call. When context is an Activity, the settings result returns with UNKNOWN_CODE so the caller
 * can call install again.
 */
package com.ixbebex.commonlibrary.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands a downloaded APK to the system installer. Where the user has not yet let this app install
 * packages, the settings screen opens instead and BaseActivity retries on its result (UNKNOWN_CODE).
 */
class InstallUtil private constructor() {
    /**
     * Shared by every caller through the one instance, so the last setPath wins.
     */
    var path: String? = null
        private set

    fun setPath(path: String?): InstallUtil {
        this.path = path
        return this
    }

    fun install(context: Context) {
        // A null path returns without doing anything.
        val apk = File(path ?: return)
        // The permission check exists only from Android O. Below that the installer always starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
            if (context is Activity) context.startActivityForResult(intent, UNKNOWN_CODE)
            else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws. The read grant lets the installer open the content URI.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".FileProvider", apk)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    companion object {
        const val UNKNOWN_CODE = 10086

        private val installUtil by lazy { InstallUtil() }

        fun getInstance(): InstallUtil = installUtil
    }
}
