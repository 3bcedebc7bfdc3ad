/*
 * Groups static helpers for the runtime permission flow. requestPermissions asks only for what is
 * missing, allPermissionGranted checks the answer, and the message and alert helpers explain
 * refused permissions to the user. @JvmStatic lets Java callers use them without INSTANCE.
 */
package com.ixbebex.crm.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixbebex.crm.R

/**
 * Runtime permission helpers of the IM screens.
 */
object CheckPermissionUtils {

    /**
     * Requests the permissions not granted yet; true when a request was made (the answer arrives in
     * onRequestPermissionsResult under [requestCode]), false when all are granted already.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
        // Only permissions still missing are requested, so the system dialog never asks again for
        // one that is already granted.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return false
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return true
    }

    /**
     * all over an empty array is true, so a result with no entries counts as granted.
     */
    @JvmStatic
    fun allPermissionGranted(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * The names of the permissions as the system labels them, joined by "、".
     */
    @JvmStatic
    fun getNotGrantedPermissionMsg(context: Context, permissions: List<String>): String {
        val pm = context.packageManager
        return permissions.joinToString("、") { permission ->
            try {
                // loadLabel gives the label the system shows for the permission. A permission the
                // package manager does not know is shown by its raw name, e.g. two permissions
                // give "label1、label2".
                pm.getPermissionInfo(permission, 0).loadLabel(pm).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                permission
            }
        }
    }

    /**
     * A dialog with [message] whose buttons report to [listener] (BUTTON_POSITIVE / BUTTON_NEGATIVE).
     */
    @JvmStatic
    fun showPermissionAlert(context: Context, message: String, listener: DialogInterface.OnClickListener) {
        // The dialog cannot be cancelled, so back or a tap outside cannot close it. The listener
        // therefore always hears one of the two buttons and tells them apart by which.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.seal_im_confirm, listener)
            .setNegativeButton(R.string.seal_im_cancel, listener)
            .setCancelable(false)
            .show()
    }
}
