/*
 * Resizes a view to the bottom edge of the window's visible display frame after every global
 * layout pass, so the view shrinks when something such as the soft keyboard covers the lower part
 * of the window. assistActivity builds an instance that registers the layout listener. The
 * listener changes the layout height and requests a new layout only when the visible bottom has
 * moved since the last pass.
 */
package com.ixbebex.crm.im;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {

    public static void assistActivity (View content) {
        new AndroidBug5497Workaround(content);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible bottom always sets the height.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;


    private AndroidBug5497Workaround(View content) {
        if (content != null) {
            mChildOfContent = content;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(

                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();

                        }
                    });
            frameLayoutParams = mChildOfContent.getLayoutParams();
        }
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow ;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;

        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the bottom coordinate, not the frame height: a frame from 72 to 1200 yields
        // 1200, which includes the area above the frame.
        return r.bottom ;

    }

}
