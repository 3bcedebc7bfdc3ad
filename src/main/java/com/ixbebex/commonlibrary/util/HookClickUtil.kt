/*
 * Debounces taps across a screen by walking the Activity's view tree and, through reflection on
 * View's internal listener holder, replacing each existing click listener with a wrapper that
 * forwards at most one click per second. Only views present when hookAllViews runs, and only those
 * already holding a click listener, get wrapped, so it should run after the layout is built. The
 * class is reached through the double-checked getInstance singleton.
 */
package com.ixbebex.commonlibrary.util

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import java.util.Calendar

class HookClickUtil private constructor() {

    /**
     * 获取Activity的所有子View
     */
    fun getAllChildView(activity: Activity): List<View> {
        return getAllChildView(activity.window.decorView)
    }

    /**
     * Depth-first pre-order: each child is added before its own descendants, and the root itself
     * is left out.
     */
    private fun getAllChildView(view: View): List<View> {
        val result = arrayListOf<View>()
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                val viewChild = view.getChildAt(index)
                result.add(viewChild)
                result.addAll(getAllChildView(viewChild))
            }
        }
        return result
    }

    /**
     * hook view点击事件
     */
    private fun hookOnClick(view: View) {
        try {
            val viewClazz = Class.forName("android.view.View")
            // getListenerInfo and ListenerInfo.mOnClickListener are not public, so each is opened
            // with setAccessible before use.
            val getListenerInfoMethod = viewClazz.getDeclaredMethod("getListenerInfo")
            getListenerInfoMethod.isAccessible = true
            val listenerInfoObject = getListenerInfoMethod.invoke(view)

            val listenerInfoClazz = Class.forName("android.view.View\$ListenerInfo")
            val mOnClickListenerField = listenerInfoClazz.getDeclaredField("mOnClickListener")
            mOnClickListenerField.isAccessible = true
            val originOnClickListener = mOnClickListenerField.get(listenerInfoObject) as View.OnClickListener?
            originOnClickListener?.run {
                mOnClickListenerField.set(listenerInfoObject, HookClickListener(this))
            }
        } catch (e: Exception) {
            Log.e("TAG", e.message!!)
        }
    }

    fun hookAllViews(activity: Activity) {
        getAllChildView(activity).forEach {
            hookOnClick(it)
        }
    }

    class HookClickListener(private val onHookClickListener: View.OnClickListener) : View.OnClickListener {
        private val delayTime = 1000
        private var lastClickTime: Long = 0
        override fun onClick(v: View?) {
            onHookClickListener?.run {
                val now = Calendar.getInstance().timeInMillis
                // Example: after an accepted click at 5000 ms, a tap at 5800 is dropped and leaves
                // lastClickTime alone, while a tap at 6001 is forwarded.
                if (now - lastClickTime > delayTime) {
                    lastClickTime = now
                    this.onClick(v)
                } else {
                    Log.e(TAG, "click quick")
                }
            }
        }
    }

    companion object {
        const val TAG = "HookClickUtil"
        private var mHookViewClick: HookClickUtil? = null

        fun getInstance(): HookClickUtil {
            if (null == mHookViewClick) {
                synchronized(HookClickUtil::class.java) {
                    if (null == mHookViewClick) mHookViewClick = HookClickUtil()
                }
            }
            return mHookViewClick!!
        }
    }
}
