// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout), which the registry doesn't serve: makes
// the tag views of a TagFlowLayout and hears when a tag is tapped on (onSelected) or off (unSelected).
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's array constructor and setSelectedList, so no tag starts selected.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    /** The layout showing this adapter, told to rebuild on notifyDataChanged. */
    TagFlowLayout owner;

    public TagAdapter(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }

    /** Makes every tag view again from the data. */
    public void notifyDataChanged() {
        if (owner != null) owner.rebuild();
    }
}
