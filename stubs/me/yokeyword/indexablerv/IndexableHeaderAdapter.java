// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv), which the registry doesn't serve: rows
// put at the top of an IndexableLayout under one index letter, with an optional title row above them.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no notifyDataSetChanged or item click listener here, unlike the library's header adapter; a
 * change to the list shows only after the layout itself notifies its rows, as addHeaderAdapter
 * does.
 */
public abstract class IndexableHeaderAdapter<T> {

    private final String index;
    private final String indexTitle;
    private final List<T> datas;

    /**
     * @param index      the letter the index bar shows for these rows
     * @param indexTitle the text of a title row above them, or null for none
     */
    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    /** The view type of the rows; one that no other adapter of the layout uses. */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    String getIndex() {
        return index;
    }

    String getIndexTitle() {
        return indexTitle;
    }

    List<T> getItems() {
        return datas;
    }
}
