/*
 * A ViewFlipper that claims all touches: each dispatch stops the parent from intercepting, and the
 * event is always reported as handled.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ViewFlipper

class ViewFlipperFocus : ViewFlipper {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        getParent().requestDisallowInterceptTouchEvent(true);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
