/*
 * Blocks swipe paging: while isScroll is false, its default, both touch hooks return false without
 * reaching ViewPager, so until setScroll(true) pages change only from code such as setCurrentItem.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager{

    private var isScroll = false

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    //仅在允许滑动时处理触摸事件
    override fun onTouchEvent(event: MotionEvent): Boolean = isScroll && super.onTouchEvent(event)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = isScroll && super.onInterceptTouchEvent(event)

    fun setScroll(scroll: Boolean) {
        isScroll = scroll
    }

}
