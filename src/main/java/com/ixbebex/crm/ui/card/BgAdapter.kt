/*
 * Shows background images, each a Pair of an image source and a selected flag, plus one trailing
 * add tile when canCustomer is true. Taps go to onClick with the position, or to onAddClick for
 * the add tile.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.MoHuGlide

class BgAdapter(val context: Context, val source: List<Pair<String, Boolean>>) : RecyclerView.Adapter<BgAdapter.BgViewHolder>() {
    var onClick: ((position: Int) -> Unit)? = null
    var onAddClick: (() -> Unit)? = null
    /**
     * getItemCount and the add-tile branch both read this, so set it before layout or notify a
     * data change after setting it.
     */
    var canCustomer = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.bg_view_holder, parent, false)
        return BgViewHolder(itemView)
    }

    /**
     * With canCustomer true and three backgrounds, the count is 4 and position 3 is the add tile.
     */
    override fun getItemCount(): Int = if (canCustomer) source.size + 1 else source.size


    override fun onBindViewHolder(holder: BgViewHolder, position: Int) {
        //添加背景
        if (canCustomer && position == source.size) {
            //自定义背景
            holder.imgSelect.visibility = View.VISIBLE
            holder.imgSelect.setImageResource(R.drawable.card_add)
            holder.frame.visibility = View.GONE
            holder.itemView.setOnClickListener {
                onAddClick?.invoke()
            }
        } else {
            // Holders are recycled, so the selection icon is restored here in case this holder
            // last showed the add icon.
            holder.imgSelect.setImageResource(R.drawable.card_select)
            holder.frame.visibility = if (source[position].second) View.VISIBLE else View.GONE
            holder.imgSelect.visibility = if (source[position].second) View.VISIBLE else View.GONE
            MoHuGlide.getInstance().glideImgNoDefault(context, source[position].first, holder.imgBg)
            holder.itemView.setOnClickListener {
                onClick?.invoke(position)
            }
        }

    }


    class BgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
        val imgSelect: ImageView = itemView.findViewById(R.id.img_select)
        val frame: FrameLayout = itemView.findViewById(R.id.frame)
    }
}
