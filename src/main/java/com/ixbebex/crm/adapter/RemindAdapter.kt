package com.ixbebex.crm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RemindEntity

class RemindAdapter(
    var context: Context, private var layoutRes: Int,
    mData: MutableList<RemindEntity>
) : BaseAdapter<RemindEntity>(
        context, layoutRes, mData, false) {

    /**
     * Draws a single-choice list in which each entry's isSelect flag chooses the selected or
     * unselected icon.
     */
    override fun convert(holder: BaseHolder, position: Int) {
        val tvName = holder.getView(R.id.tvCatogaryName) as TextView
        val imgSelectedStat = holder.getView(R.id.imgSelectedStat) as ImageView
        val viewLine = holder.getView<View>(R.id.view_line)

        tvName.text = mData[position].name

        if (mData[position].isSelect) {
            imgSelectedStat.setImageResource(R.mipmap.icon_popup_single_selected)
        } else {
            imgSelectedStat.setImageResource(R.mipmap.icon_popup_single_unselected)
        }

        // The last row's divider is INVISIBLE rather than GONE, so the row height stays the same.
        if (position == mData.size - 1){
            viewLine.visibility = View.INVISIBLE
        }else {
            viewLine.visibility = View.VISIBLE
        }
    }

}
