/*
 * Fills report-person rows from a list of ReportUser through BaseAdapter.convert. Each row loads a
 * circle-cropped avatar and shows the name and department, each shortened to a fixed length.
 */
package com.ixbebex.crm.ui.work.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ReportUser

class ReportPeopleListAdapter(context: Context, layoutRes: Int, mData: MutableList<ReportUser>, private val pageType:String) : BaseAdapter<ReportUser>(context, layoutRes, mData, true) {
    var context:Context=context
    private  var layoutRes:Int=0

    init {
        this.layoutRes=layoutRes
    }
    override fun convert(holder: BaseHolder, position: Int) {
        val imgReportUser = holder.getView<ImageView>(R.id.imgAvatar)
        val tvReportUserName=holder.getView<TextView>(R.id.tvUserName)
        val tvReportUserDepart=holder.getView<TextView>(R.id.tvOrgName)



        Glide.with(context)
                .asBitmap()
                .load(mData[position].avatar)
                .transform(CircleCrop())
                .placeholder(R.mipmap.icon_defult_avatar)
                .into(imgReportUser)
        var realname=mData[position].realname

        // Names longer than four characters are cut to their first four plus an ellipsis, so a
        // six-character name shows four characters and "...".
        if (realname.length>4){
            tvReportUserName?.text=realname.substring(0,4)+"..."
        }else{
            tvReportUserName?.text=realname
        }

        var departName=mData[position].departName
        // departName must not be null. Longer than six characters, it keeps the first six plus an
        // ellipsis; otherwise it is shown whole.
        if (departName!!.length>6){
            tvReportUserDepart?.text=departName.substring(0,6)+"..."
        }else{
            tvReportUserDepart?.text=departName
        }



    }

}
