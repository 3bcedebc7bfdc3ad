/*
 * Spaces the items of a RecyclerView that uses a GridLayoutManager. Each item gets left and right
 * insets that depend on its column, plus a bottom inset. The column is the adapter position modulo
 * the span count, so the layout is expected to give each item one cell. Any other layout manager
 * fails the cast with a ClassCastException.
 */
package com.ixbebex.crm.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MyItemDecoration @JvmOverloads constructor(private val space: Int = 10, private val color: Int = Color.TRANSPARENT) : RecyclerView.ItemDecoration(){

    private lateinit var mPaint: Paint

    /**
     * init runs after the constructor properties are set, so initPaint reads the given space and
     * color, with a transparent fill by default.
     */
    init {
        initPaint()
    }

    //初始化Paint
    private fun initPaint() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = color
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = space.toFloat()
    }

    //对指定的Item四个方向进行偏移，从而在每个Item周边裁剪出指定的空白空间
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //获取对应的layoutManager
        val layoutManager = parent.layoutManager as GridLayoutManager
        //获取列的个数
        val childCount = parent.childCount
        val spanCount = layoutManager.spanCount
        //每列左右分摊的间距为边距的一半
        val width = space / 2
        //获取当前子Item是否为第一列
        val isFirst: Boolean = parent.getChildAdapterPosition(view) % spanCount == 0
        //获取当前子Item是否为最后一列
        val isLast: Boolean = parent.getChildAdapterPosition(view) % spanCount == spanCount - 1
        // Example with space 10 and 3 spans, so width is 5: position 0 gets left 0 and right 5,
        // position 1 gets 5 and 5, and position 2 gets 5 and 0, each with bottom 10. With one span
        // every item takes the first branch, because that branch is tested first.
        when {
            isFirst -> {
                //第一列的右间距为宽度的一半，下边距为宽度
                outRect[0, 0, width] = space
            }
            isLast -> {
                //最后一列的左间距为自定义宽度的一半，下边距为自定义宽度
                outRect[width, 0, 0] = space
            }
            else -> {
                //中间均分并且距下一行有边距
                outRect[width, 0, width] = space
            }
        }
    }

    //重写onDraw
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
    }

}
