/*
 * Draws each SingleSelectData row of a single-choice popup with its name, a selected or unselected
 * icon chosen from isSelect, and a divider line.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SingleSelectData

class SingleSelectPopupAdapter(var context: Context,private val layoutRes: Int, mData: MutableList<SingleSelectData>):
                BaseAdapter<SingleSelectData>(context,layoutRes,mData,false)
{

	override fun convert(holder: BaseHolder, position: Int) {

		val mTxtName = holder.getView(R.id.txtName) as TextView
		val mimgSelectedStat = holder.getView(R.id.imgSelectedStat) as ImageView
		var mLine=holder.getView(R.id.line)
		mTxtName.text = mData[position].name
		if(mData[position].isSelect)
		{
			mimgSelectedStat.setImageResource(R.mipmap.icon_popup_single_selected)
		}else{
			mimgSelectedStat.setImageResource(R.mipmap.icon_popup_single_unselected)
		}
		// The divider is hidden only on the last row. With three items, position 2 gets INVISIBLE,
		// which keeps its space in the layout, unlike GONE.
		if(position==mData.size-1){
			mLine.visibility=View.INVISIBLE
		}else{
			mLine.visibility=View.VISIBLE
		}
	}

}
