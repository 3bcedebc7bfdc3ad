/*
 * Holds one row's view and caches findViewById results per id in a SparseArray, so each id is
 * looked up only once per holder.
 */
package com.ixbebex.crm.adapter

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * The RecyclerView holder of BaseAdapter and the NoMoreBaseAdapter lists. As a LayoutContainer it
 * takes the synthetic view properties of its layout; getView looks a view up by id once and keeps
 * it, typed as the caller asks (getView<TextView>(id), or getView(id) as TextView).
 */
class BaseHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private val views = SparseArray<View>()

    /**
     * Both overloads erase to getView(int) returning View on the JVM, which is why the other
     * overload carries its own JvmName.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = containerView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked: a wrong type argument fails with ClassCastException where the
        // caller uses the view, not here.
        return view as T
    }

    // Callers that give no type argument (getView(id), getView(id) as TextView) get a plain View.
    @JvmName("getViewAsView")
    fun getView(id: Int): View = getView<View>(id)
}
