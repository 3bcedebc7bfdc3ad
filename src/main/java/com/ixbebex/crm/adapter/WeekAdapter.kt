/*
 * Binds a list of WeekEntity choices into BaseAdapter rows. Each row shows its name and a
 * multi-select icon chosen by isSelect. Every row except the last also shows a divider.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WeekEntity

class WeekAdapter(var context:Context,var layoutRes:Int,mData:MutableList<WeekEntity>):
        BaseAdapter<WeekEntity>(context,layoutRes,mData,false){
    override fun convert(holder: BaseHolder, position: Int) {
        val imgSelectedStat:ImageView = holder.getView(R.id.imgSelectedStat) as ImageView
        val viewDeverderLine = holder.getView<View>(R.id.viewDivider)

        val tvCatogaryName: TextView = holder.getView(R.id.tvCatogaryName) as TextView

        tvCatogaryName.setText(mData.get(position).name)

        // Both branches set the icon, so the view always shows this entry's isSelect state.
        if (mData.get(position).isSelect){
            imgSelectedStat.setImageResource(R.mipmap.icon_popup_multi_selected)
        }else {
            imgSelectedStat.setImageResource(R.mipmap.icon_popup_multi_unselected)
        }

        // INVISIBLE hides the divider but keeps its space; with 7 entries, only position 6 hides
        // it.
        if (position == mData.size - 1) {
            viewDeverderLine.setVisibility(View.INVISIBLE)
        } else {
            viewDeverderLine.setVisibility(View.VISIBLE)
        }

    }

}
