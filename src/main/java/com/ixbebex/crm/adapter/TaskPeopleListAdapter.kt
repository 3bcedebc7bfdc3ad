/*
 * Binds a mixed list whose items may be UserData or UpcomingDetailBean into rows with an image, a
 * name and a second line. UserData rows show the avatar, the real name and the department.
 * UpcomingDetailBean rows show the name and the code, with the image chosen by pageType. Items of
 * any other type set nothing on the row.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UpcomingDetailBean
import com.ixbebex.crm.model.UserData

class TaskPeopleListAdapter( var context: Context, private val layoutRes: Int, mData: MutableList<Any>, private val pageType: String)
    : BaseAdapter<Any>(context, layoutRes, mData, true){


    override fun convert(holder: BaseHolder, position: Int) {
        // The layout given as layoutRes must hold these ids as one ImageView and two TextViews, or
        // the casts throw.
        val imgAvatar = holder.getView(R.id.imgAvatar) as ImageView
        val tvUserName = holder.getView(R.id.tvUserName) as TextView
        val tvOrgName = holder.getView(R.id.tvOrgName) as TextView
        val item  = mData[position]
        if(item is UserData){
                    Glide.with(context).asBitmap()
                        .load(item.avatar)
                        .transform(CircleCrop())
                        .placeholder(R.mipmap.icon_defult_avatar)
                        .into(imgAvatar)
            // Real names over 4 characters show their first 4 plus "...", and department names
            // over 6 show their first 6 plus "..."; a null name counts as length 0.
            if(item.realname?.length?:0 > 4){
                tvUserName.text = "${item.realname?.substring(0,4)}..."
            }else{
                tvUserName.text = item.realname
            }

            if(item.departName?.length?:0 > 6){
                tvOrgName.text = "${item.departName?.substring(0,6) }..."
            }else{
                tvOrgName.text = item.departName ?: ""
            }
        }else if(item is UpcomingDetailBean){
            // Only CUSTOMER loads the bean's own avatar; CHANCE and CONTRACT load fixed icons, the
            // contract one center-cropped rather than circled, and any other pageType loads no
            // image.
            when(pageType){
                "CUSTOMER" -> {
                    Glide.with(context).asBitmap()
                        .load(item.avatar?:"")
                        .transform(CircleCrop())
                        .placeholder(R.mipmap.icon_defult_avatar)
                        .into(imgAvatar)
                }
                "CHANCE" -> {
                    Glide.with(context).asBitmap()
                        .load(R.mipmap.sales_chance_icon)
                        .transform(CircleCrop())
                        .placeholder(R.mipmap.sales_chance_icon)
                        .into(imgAvatar)
                }
                "CONTRACT" -> {
                    Glide.with(context).asBitmap()
                        .load(R.mipmap.icon_contract_detail)
                        .transform(CenterCrop())
                        .placeholder(R.mipmap.icon_contract_detail)
                        .into(imgAvatar)
                }
            }
            // A null name or code becomes an empty string; for example, a 7-character code shows
            // its first 6 characters plus "...".
            var name: String = item.name ?:""
            if(name.length > 4){
                tvUserName.text = "${name.substring(0,4)}..."
            }else{
                tvUserName.text = name
            }
            var code:String = item.code ?:""
            if(code.length > 6){
                tvOrgName.text = "${code.substring(0,6)}..."
            }else{
                tvOrgName.text = code
            }
        }

    }
}
