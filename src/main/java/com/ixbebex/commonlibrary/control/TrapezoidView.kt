/*
 * Draws a filled trapezoid with a centered text label and shows that label in a Toast on a single
 * tap. Shape color, alpha and text color are public properties with defaults from color resources;
 * the two-argument constructor replaces them from the TrapezoidView styleable attributes. onDraw
 * rebuilds the path from width, height and offest each time it runs, so property changes show on
 * the next redraw. The view acts as its own GestureDetector listener through gestureDetector.
 */
package com.ixbebex.commonlibrary.control

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.ixbebex.commonlibrary.R

/**
 * 自定义view，梯形，可设置背景颜色和透明度
 */
class TrapezoidView : View, GestureDetector.OnGestureListener {
    //偏移数
    var offest = 0f
    //背景颜色    默认9A9A9A
    @ColorInt
    var drawColor = ContextCompat.getColor(context, R.color.c_9A9A9A)
         get() = field
    //设置透明度
    var drawAlpha = 255
        get() = field
    //字体颜色    默认fff
    @ColorInt
    var textColor = ContextCompat.getColor(context, R.color.c_FFF)
        get() = field
    //文案内容
    var text = ""
    /**
     * The view passes itself as listener, so the gesture callbacks below run on events handed to
     * this detector.
     */
    private var gestureDetector = GestureDetectorCompat(context, this)

    constructor(context: Context) : super(context)
    /**
     * Only this constructor reads the styleable attributes; the others keep the resource defaults.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        var mTypedArray = context?.obtainStyledAttributes(attrs, R.styleable.TrapezoidView)
        // When the attribute is missing, -1 is stored, replacing the resource default rather than
        // keeping it.
        mTypedArray?.let { drawColor = it.getColor(R.styleable.TrapezoidView_trBackground, -1) }
        mTypedArray?.let { textColor = it.getColor(R.styleable.TrapezoidView_trTextColor, -1) }
        mTypedArray?.getString(R.styleable.TrapezoidView_trText)?.let {
            text = it
        }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(Color.TRANSPARENT)
        // Both paints are created on every draw, so the current property values are always used.
        val paint = Paint()//画笔
        val paintText = Paint()//文本画笔
        paintText.color = textColor//文本颜色
        paintText.isAntiAlias = true
        paintText.textSize = 24f//文本大小
        paint.color = drawColor//设置画笔颜色
        // Paint alpha runs 0..255; the default drawAlpha of 255 draws the shape opaque.
        paint.alpha = drawAlpha
        paint.isAntiAlias = true//设置抗锯齿，会增加开销，锯齿太严重用可能实现模糊效果，效果不好


        //view宽度
        val dw = width
        //view高度
        val dh = height
        val path = Path()//画笔路径
        // The path starts at the origin, the top-left corner, so the shape has a full-width top
        // edge and a bottom edge inset by offest on each side: width 200 and offest 20 give a
        // bottom edge from 20 to 180.
        path.lineTo(offest, dh.toFloat())//从左下0，画笔路径移动至屏幕左下
        path.lineTo(dw.toFloat() - offest, dh.toFloat())//画笔路径移动至屏幕右下
        path.lineTo(dw.toFloat(), 0f)//画笔路径移动至右上
        // close() draws the top edge back to the origin.
        path.close()//闭合路径
        //画笔路径绘制
        canvas?.drawPath(path, paint)
        //获取文字宽度，求内文本x轴开始坐标用
        val widthTxt = paintText.measureText(text)
        //获取文本高度，求内文本y轴开始坐标用
        val fontMetrics = paintText.fontMetrics
        //获取文本高度
        val heightTxt = fontMetrics.bottom - fontMetrics.top
        //文本内文本x轴坐标
        val startX = (dw - widthTxt) / 2
        //文本内文本y轴坐标
        val startY = dh.toFloat() - (dh.toFloat() - heightTxt) / 2 - fontMetrics.bottom
        //绘制文本
        canvas?.drawText(text, startX, startY, paintText)

    }

    /**
     * Returning true accepts the down event, which lets the detector go on to report taps.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // A single tap shows the label itself as a short Toast.
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show()
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        //处理滚动事件   e1：按下的那一次event e2：滚动时的event
        TODO("Not yet implemented")
    }

    override fun onLongPress(e: MotionEvent) {
        //长按触发
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        //处理快速滑动事件   e1：按下的那一次event e2：滑动之后的event
        TODO("Not yet implemented")
    }


}
