/*
 * Extension helpers that start an activity by class from an Activity or a Fragment. They can pass
 * a Bundle and can close the calling activity. All four overloads go through startActivityBundle,
 * which builds the Intent and starts the activity.
 */
package com.ixbebex.crm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.luck.picture.lib.tools.ToastUtils

fun <T : Activity> Activity.startActivityByKt(jumpClazz: Class<T>, isFinish: Boolean = false) {
    return startActivityBundle(bundle = null, this, jumpClazz, isFinish)
}

fun <T : Activity> Activity.startActivityByKt(
    jumpClazz: Class<T>, bundle: Bundle, isFinish: Boolean = false
) {
    return startActivityBundle(bundle, this, jumpClazz, isFinish)
}

/**
 * A detached fragment has a null activity, so the call goes to the failure toast path.
 */
fun <T : Activity> Fragment.startActivityByKt(jumpClazz: Class<T>) {
    return startActivityBundle(bundle = null, this.activity, jumpClazz, isFinish = false)
}

fun <T : Activity> Fragment.startActivityByKt(bundle: Bundle, jumpClazz: Class<T>) {
    return startActivityBundle(bundle, this.activity, jumpClazz, isFinish = false)

}

fun <T : Activity> startActivityBundle(
    bundle: Bundle?,
    context: Context?,
    jumpActivityClass: Class<T>,
    isFinish: Boolean = false
) {
    // With no context the launch stops after a failure toast.
    if (context == null) {
        ToastUtils.s(context, "打开失败")
        return
    }
    val intent = Intent(context, jumpActivityClass)
    val isActivity = context is Activity
    // A non-Activity context has no task for the new activity to join, so FLAG_ACTIVITY_NEW_TASK
    // is added.
    if (!isActivity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    context.startActivity(intent)
    // Finishing only happens for an Activity context, even when isFinish is true.
    if (isFinish && isActivity) {
        (context as Activity).finish()
    }
}
