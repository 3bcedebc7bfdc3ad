/*
 * Binds a PoiItem list it does not own to rows of title, address and tick; the owner changes the
 * list and calls setSelectedPosition to refresh it. The getSelected* readers go through
 * selected(), so an empty list or an index past the end gives 0.0 and an empty string instead of
 * an exception.
 */
package com.ixbebex.crm.location

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.ixbebex.crm.R

/**
 * Places of a location list: name and address per row, the chosen row ticked when ticks are
 * shown; the chosen place's coordinates and address are read back through getSelected*.
 */
class MapSearchPOIResultAdapter(
    private val context: Context,
    private val list: List<PoiItem>
) : BaseAdapter() {

    /**
     * Ticks show by default; setShowCheckedImage(false) hides them but keeps the selection.
     */
    private var showCheckedImage = true
    private var selectedPosition = 0

    fun setShowCheckedImage(show: Boolean) {
        showCheckedImage = show
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    private fun selected(): PoiItem? = list.getOrNull(selectedPosition)

    fun getSelectedLatitude(): Double = selected()?.latLonPoint?.latitude ?: 0.0

    fun getSelectedLongitude(): Double = selected()?.latLonPoint?.longitude ?: 0.0

    /**
     * The snippet is preferred, and the title is used only when the snippet is null.
     */
    fun getSelectedAddress(): String = selected()?.let { it.snippet ?: it.title } ?: ""

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Rows are reused through convertView, so every field, the tick's visibility included, is set
     * on each bind.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_map_search_poi_result, parent, false)
        val item = list[position]
        view.findViewById<TextView>(R.id.tvPoiTitle).text = item.title
        view.findViewById<TextView>(R.id.tvPoiAddress).text = item.snippet
        view.findViewById<ImageView>(R.id.ivPoiChecked).visibility =
            if (showCheckedImage && position == selectedPosition) View.VISIBLE else View.INVISIBLE
        return view
    }
}
