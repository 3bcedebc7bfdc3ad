/*
 * Lists ProductClassify entries, each with a selection icon, a name and a "more" indicator. A tap
 * on the icon toggles the tapped entry and clears all the others, then calls onSelectedListener. A
 * tap on a row calls clickItemListener only if that entry has children. Both lambdas are lateinit,
 * so each must be assigned before its tap can happen.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ProductClassify

/**
 * describe: 产品分类
 */
class ProductClassifyAdapter(
    val context: Context,
    val layoutRes: Int,
    var mData: MutableList<ProductClassify>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mIndex = -1
    fun setSelectedPosition(index: Int) {
        this.mIndex = index
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ClassifyViewHolder(LayoutInflater.from(context).inflate(layoutRes, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var clickItemListener: (Int, ProductClassify) -> Unit

    lateinit var onSelectedListener: (Int, ProductClassify) -> Unit

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ClassifyViewHolder) {
            viewHolder.tvClassifyName.text = mData[position].name
            if (mData[position].selected){
                viewHolder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
            }else{
                viewHolder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
            }
            // A null children list counts as empty, so imgMore is hidden in that case too.
            if (mData[position].children?.isEmpty() ?: true) {
                viewHolder.imgMore.visibility = View.GONE
            } else {
                viewHolder.imgMore.visibility = View.VISIBLE
            }

            // Entries are matched by id, so at most one stays selected, and tapping an entry that
            // is already selected leaves none selected. If another entry has the same id, the
            // tapped item flips once per match.
            viewHolder.imgSelectStatus.setOnClickListener {
                val item = mData[position]
                for (data in mData) {
                    if (item.id == data.id) {
                        item.selected = !item.selected
                    } else {
                        data.selected = false
                    }
                }
                // All rows are redrawn because any of them may have been cleared. The listener
                // then receives the item's new selected state.
                notifyDataSetChanged()
                onSelectedListener(position,item)
            }
            viewHolder.llRoot.setOnClickListener {
                // position is captured when the row is bound, so it refers to mData as it was at
                // that time.
                if (!(mData[position].children?.isEmpty() ?: true)) {
                    clickItemListener(position, mData[position])
                }
            }
        }
    }


    /**
     * The inflated layoutRes must contain all four IDs, because findViewById fails on a missing
     * one when it assigns a non-null property.
     */
    class ClassifyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        var imgSelectStatus: ImageView = view.findViewById(R.id.imgSelectStatus)
        var tvClassifyName: TextView = view.findViewById(R.id.tvClassifyName)
        var imgMore: ImageView = view.findViewById(R.id.imgMore)
    }


}
