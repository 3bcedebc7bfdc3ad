/*
 * Base for compound views that build themselves inside the LinearLayout constructor: optional
 * styled attributes are read, the subclass layout is inflated into this view, then initView and
 * initListener run. Helpers launch activities from the view's context and convert dp to pixels.
 */
package com.ixbebex.commonlibrary.control

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

abstract class BaseLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    protected abstract fun setContentView(): Int
    abstract fun initView()

    protected open fun isCustomize(): Boolean {
        return false
    }

    open fun initListener() {}
    protected open fun setAttrsStyleable(): IntArray? {
        return null
    }

    protected open fun attrsSet(a: TypedArray?) {}

    protected var setClickResult: ((Any) -> Unit)? = null

    fun setOnClickResult(c: (Any) -> Unit) {
        setClickResult = c
    }

    /**
     * Runs during superclass construction, so subclass overrides execute before the subclass's own
     * property initializers.
     */
    init {
        addContentView(attrs)
    }

    private fun addContentView(attrs: AttributeSet?) {
        if (isCustomize()) {
            val a = setAttrsStyleable()
            if (a != null) {
                val attributes = context.obtainStyledAttributes(attrs, a)
                attrsSet(attributes)
            }
        }
        // Inflating before initView lets initView look up child views, and attributes are read
        // first so their values are ready for it.
        LayoutInflater.from(context).inflate(setContentView(), this)
        initView()
        initListener()
    }

    protected fun startActivity(a: Class<*>) {
        context.startActivity(Intent(context, a))
    }

    /**
     * Without an Activity context the intent starts normally and no result comes back for
     * requestCode.
     */
    protected fun startActivity(a: Class<*>, requestCode: Int) {
        if (context is Activity) {
            (context as Activity).startActivityForResult(Intent(context, a), requestCode)
        } else {
            context.startActivity((Intent(context, a)))
        }
    }

    open fun dip2px(dpValue: Float): Int {
        val scale: Float = context.applicationContext.resources.displayMetrics.density
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    protected fun startActivity(a: Class<*>, b: Bundle) {
        context.startActivity(Intent(context, a).apply {
            putExtras(b)
        })
    }
}
