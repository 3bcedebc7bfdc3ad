/*
 * Binds FilterBean rows into item_bottom_dialog for a bottom dialog list. Each row shows its text,
 * selected state and optional up/down sort arrows, and a click reports back through
 * onItemClickListener. Binding also sizes the dividers and treats a trailing "取消" row specially. A
 * click on a sortable row flips bean.isSortUp and stores the matching sortDesc on the bean, so the
 * next bind of that row shows the new arrow state.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.repayment_plan.FilterBean
import com.ixbebex.crm.util.DensityUtil

class BaseBottomAdapter : BaseAdapter<FilterBean, BaseAdapter.MyViewHolder>() {
    /**
     * Text size in sp, applied to tv_content on every bind, so a change shows only on rows bound
     * after it.
     */
    var textSize = 13f
    override fun onBaseBindViewHolder(
        position: Int,
        bean: FilterBean,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).text=bean.content
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).isSelected=bean.check
        viewHolder.itemView.findViewById<ImageView>(R.id.img_down).visibility= if (bean.isSortVisible) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<ImageView>(R.id.img_up).visibility= if (bean.isSortVisible) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).textSize = textSize
        var params = viewHolder.itemView.findViewById<View>(R.id.view_line).layoutParams
        // The height is reset to 0.5dp on every bind before the cancel check, so a reused view
        // that once sat above the cancel row does not keep the 10dp gap.
        params.height=DensityUtil.dp2px(0.5f).toInt()
        // A thicker divider separates the trailing "取消" (cancel) row from the options
        if (position==size()-2){
                if (getListT(position+1)?.content=="取消"){
                    params.height=DensityUtil.dp2px(10)
                }
        }
        // When the last row reads "取消" it is drawn selected, whatever bean.check says.
        if (position==size()-1){
            if ((getListT(position)?.content?:"")=="取消"){
                viewHolder.itemView.findViewById<TextView>(R.id.tv_content).isSelected=true
            }
        }
        viewHolder.itemView.findViewById<View>(R.id.view_line).layoutParams=params
        // isSortUp is a nullable Boolean: true lights the up arrow, false the down arrow, and null
        // leaves both unlit.
        when(bean.isSortUp){
            true ->{
                viewHolder.itemView.findViewById<ImageView>(R.id.img_up).setImageResource(R.mipmap.pull_up_on_icon)
                viewHolder.itemView.findViewById<ImageView>(R.id.img_down).setImageResource(R.mipmap.pull_down_icon)
            }
            false ->{
                viewHolder.itemView.findViewById<ImageView>(R.id.img_up).setImageResource(R.mipmap.pull_up_icon)
                viewHolder.itemView.findViewById<ImageView>(R.id.img_down).setImageResource(R.mipmap.pull_down_on_icon)
            }
            else ->{
                viewHolder.itemView.findViewById<ImageView>(R.id.img_up).setImageResource(R.mipmap.pull_up_icon)
                viewHolder.itemView.findViewById<ImageView>(R.id.img_down).setImageResource(R.mipmap.pull_down_icon)
            }
        }
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            if (bean.isSortVisibleClick){
                // A null isSortUp counts as true here, so the first click on an unsorted row gives
                // false and "Desc", and the next gives true and "ASC".
                bean.isSortUp=!(bean.isSortUp?:true)
                bean.sortDesc=when(bean.isSortUp){
                    false->{
                        "Desc"
                    }
                    true->{
                        "ASC"
                    }
                    else->{
                        ""
                    }
                }
                // Sortable rows call the two-argument onClick with the new direction; other rows
                // call the position-only onClick.
                if (onItemClickListener!=null)
                    onItemClickListener!!.onClick(position,bean.sortDesc)
            }else{
                if (onItemClickListener!=null)
                    onItemClickListener!!.onClick(position)
            }


        })
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_bottom_dialog
    }

}
