/*
 * Displays tag groups as collapsible rows, each holding a flow layout of the group's tags, checked
 * when their id is in tagIdList. Each tag uses its own color, or its group's color when its own is
 * null or empty. No selection is stored here: each tap forwards the tag id and the status from the
 * flow-layout adapter to onClick, which must be assigned before any tag is tapped. Tapping a row's
 * header toggles its selected state, swaps the arrow icon and shows or hides the tags.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.ui.marketing.customer.CustomerAllFilterDialog
import com.zhy.view.flowlayout.TagFlowLayout

class TagFilterAdapter(
    val context: Context,
    val source: List<TagGroupInfo>,
    val tagIdList: List<Int>
) : RecyclerView.Adapter<TagFilterAdapter.TagEditViewHolder>() {

    /**
     * Called with a tag id and the status reported by the flow-layout adapter; reading it before
     * assignment throws.
     */
    lateinit var onClick: (Int, Boolean) -> Unit

    private lateinit var viewHolder: TagEditViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagEditViewHolder {
        viewHolder = TagEditViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.tag_filter_view_holder,
                parent,
                false
            )
        )

        return viewHolder
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: TagEditViewHolder, position: Int) {
        val data = source[position]
        holder.tvTagGroupName.text = data.name

        val list = mutableListOf<CustomerLevel>()
        val tagList = data.tagList

        // A group with a null or empty tagList gets an empty adapter, so a recycled row shows none
        // of the last group's tags.
        if (tagList != null && tagList.isNotEmpty()) {
            for (i in tagList) {
                val selected = tagIdList.contains(i.id)
                // Example: a tag with color "" in a group colored "#FF0000" gets "#FF0000"; a tag
                // with its own color keeps it.
                var cloro = if (!TextUtils.isEmpty(i.color)) {
                    i.color
                } else {
                    ""
                }

                if (TextUtils.isEmpty(cloro)) {
                    cloro = data.color
                }

                list.add(
                    CustomerLevel(
                        i.id,
                        i.name,
                        0,
                        selected,
                        color = cloro
                    )
                )

            }
        }

        // A new adapter is built on every bind and replaces the row's previous one, so check
        // states come from tagIdList each time.
        val adapter = CustomerAllFilterDialog.MyTagAdapter(context, list,
            false, onClick = { position: Int, status: Boolean ->
                val id = list[position].id
                if (id != null) {
                    // Taps on tags whose id is null are dropped.
                    onClick(id, status)
                }
            })

        holder.tflTag.adapter = adapter

        // The expanded state lives only in the layout's isSelected flag, and onBindViewHolder does
        // not reset it or the flow layout's visibility.
        holder.llTagLayout.setOnClickListener {
            holder.llTagLayout.isSelected = !holder.llTagLayout.isSelected
            if (holder.llTagLayout.isSelected) { // 展开
                holder.ivFilterTag.setImageResource(R.mipmap.pull_up_icon)
                holder.tflTag.visibility = View.VISIBLE
            } else { // 收缩
                holder.ivFilterTag.setImageResource(R.mipmap.pull_down_icon)
                holder.tflTag.visibility = View.GONE
            }
        }
    }

    class TagEditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llTagLayout: LinearLayout = itemView.findViewById(R.id.llTagLayout)
        val ivFilterTag: ImageView = itemView.findViewById(R.id.ivFilterTag)
        val tvTagGroupName: TextView = itemView.findViewById(R.id.tvTagGroupName)
        val tflTag: TagFlowLayout = itemView.findViewById(R.id.tflTag)
    }


}
