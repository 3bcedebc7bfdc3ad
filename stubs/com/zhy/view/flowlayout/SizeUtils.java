// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout), which the registry doesn't serve, with
// the member of the app's fork: the width a view wants, measured without limits.
package com.zhy.view.flowlayout;

import android.view.View;

public class SizeUtils {

    public static int getMeasuredWidth(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredWidth();
    }
}
