// Stand-in for TDialog (com.timmy.tdialog), which the registry doesn't serve: finds the views of a
// TDialog's layout by id, keeping those found.
package com.timmy.tdialog.base;

import android.util.SparseArray;
import android.view.View;

public class BindViewHolder {

    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public BindViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
