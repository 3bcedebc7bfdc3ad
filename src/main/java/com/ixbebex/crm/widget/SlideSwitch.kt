/*
 * Draws a label over one half of a standard Switch: the left half with the left text when checked,
 * the right half with the right text otherwise. initView reads the labels, colors and sizes from
 * the SlideSwitch styleable attributes and builds two paints. onSizeChanged rebuilds the two half
 * rectangles from the view size, and onDraw picks a rectangle and text style from isChecked and
 * draws over the normal Switch rendering. Before the first size change the rectangles are null, so
 * onDraw adds nothing.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.Switch
import com.ixbebex.crm.R
import com.ixbebex.crm.util.textSpToPx
import com.ixbebex.crm.util.toDp2px

class SlideSwitch : Switch {

    private var textLeftSize = 3F
    private var textLeft = ""
    /**
     * These defaults are replaced in initView, which runs after the field initializers.
     */
    private var textLeftColor = resources.getColor(R.color.color_black_text)

    private var textRightSize = 3F
    private var textRight = ""
    private var textRightColor = resources.getColor(R.color.color_black_text)

    private var textPaint: Paint? = null
    private var rectPaint: Paint? = null

    private var viewWidth: Int = 0
    private var viewHigh: Int = 0
    private var rectLeft: Rect? = null
    private var rectRight: Rect? = null

    constructor(context: Context?) : super(context) {
        initView(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * Each constructor calls this. When context is null, every value falls back to the elvis
     * default.
     */
    private fun initView(context: Context?, attrs: AttributeSet?) {
        val tArray = context?.obtainStyledAttributes(attrs, R.styleable.SlideSwitch)
        textLeft = tArray?.getString(R.styleable.SlideSwitch_textLeft) ?: ""
        textRight = tArray?.getString(R.styleable.SlideSwitch_textRight) ?: ""

        textLeftColor = tArray?.getColor(R.styleable.SlideSwitch_textColorLeft, resources.getColor(R.color.black_22))
                ?: R.color.black_22
        textRightColor = tArray?.getColor(R.styleable.SlideSwitch_textColorRight, resources.getColor(R.color.black_22))
                ?: R.color.black_22

        textRightSize = tArray?.getDimension(R.styleable.SlideSwitch_textSizeRight, 3F.textSpToPx(context)) ?: 3F.textSpToPx(context)
        textLeftSize = tArray?.getDimension(R.styleable.SlideSwitch_textSizeLeft, 3F.textSpToPx(context)) ?: 3F.textSpToPx(context)
        // Recycled only after the last attribute read, since the array must not be used
        // afterwards.
        tArray?.recycle()

        // One text paint serves both states; onDraw resets its size and color on every draw.
        textPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = textLeftSize
            color = textLeftColor
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.CENTER
        }
        rectPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = resources.getColor(R.color.transparent)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHigh = h

        //初始化左侧选中背景
        val marginLeft = toDp2px(5)
        // With width 200, the left rectangle spans from the margin to 100 and the right one from
        // 100 minus the margin to 200, so they overlap by the margin around the center.
        rectLeft = Rect(marginLeft, 0, viewWidth / 2, viewHigh)

        //初始化右侧选中背景
        rectRight = Rect(viewWidth / 2 - marginLeft, 0, viewWidth, viewHigh)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { c ->

            if (isChecked) {
                // Checked uses the left label's style, unchecked the right's.
                textPaint?.textSize = textLeftSize
                textPaint?.color = textLeftColor
            } else {
                textPaint?.textSize = textRightSize
                textPaint?.color = textRightColor
            }
            //绘制背景色
            val switchRect: Rect? = if (isChecked) rectLeft ?: null else rectRight ?: null
            // The background rectangle uses the color set on rectPaint in initView.
            rectPaint?.let { paint ->
                switchRect?.let { rect ->
                    c.drawRect(rect, paint)
                }
            }

            //绘制文字
            textPaint?.let {
                val fontMetrics = it.fontMetrics
                val top = fontMetrics.top
                val bottom = fontMetrics.bottom
                switchRect?.let { rect ->
                    val baseLineY = (rect.centerY() - top / 2 - bottom / 2).toInt()
                    c.drawText(if (isChecked) textLeft else textRight, rect.exactCenterX(), baseLineY.toFloat(), it)
                }
            }
        }
    }

}
