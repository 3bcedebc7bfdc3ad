/*
 * Compound view that inflates view_super_text, reads the SplitText left and right text and sizes
 * from XML, and shows the joined text in its tv_money AutoFitTextView. setText sizes and fills
 * that child on the UI thread.
 */
package com.ixbebex.commonlibrary.control

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue

import com.ixbebex.commonlibrary.R

class SplitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    private var mLeftText = ""
    private var mRightText = ""
    private var mRightTextSize = 10f
    private var mLeftTextSize = 16f

    /**
     * Null or empty text is ignored, and nothing happens unless the view's context is an Activity;
     * fontSize is converted to pixels by sp2px.
     */
    fun setText(text: String?, fontSize: Float = 21f) {
        if (text.isNullOrEmpty()) {
            return
        }

        if (context is Activity) {
            val activity = (context as Activity)
            activity.runOnUiThread {
                findViewById<AutoFitTextView>(R.id.tv_money).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    sp2px(fontSize)
                )
                findViewById<AutoFitTextView>(R.id.tv_money).text = text
            }
        }
    }

    override fun isCustomize(): Boolean {
        return true
    }

    // 自定义属性
    override fun setAttrsStyleable(): IntArray {
        return R.styleable.SplitText
    }

    override fun attrsSet(a: TypedArray?) {
        a?.apply {
            mLeftText = getString(R.styleable.SplitText_leftText) ?: ""
            mRightText = getString(R.styleable.SplitText_rightText) ?: ""
            // getDimension returns pixels; the 12 and 20 defaults apply only when the attribute is
            // absent.
            mRightTextSize = getDimension(R.styleable.SplitText_rightSize, 12f)
            mLeftTextSize = getDimension(R.styleable.SplitText_leftSize, 20f)
        }
    }

    override fun initView() {
        // 默认值
        setText(mLeftText + mRightText)
    }

    override fun setContentView(): Int {
        return R.layout.view_super_text
    }

    /**
     * Multiplies by the system display density and adds 0.5, so 21 at density 3.0 becomes 63.5.
     */
    fun sp2px(spValue: Float): Float {
        val fontScale = Resources.getSystem().displayMetrics.density
        return spValue * fontScale + 0.5f
    }

    /**
     * Truncates the float result: 10 at density 2.0 gives 20.5, then 20.
     */
    fun sp2px(spValue: Int): Int {
        return sp2px(spValue.toFloat()).toInt()
    }
}
