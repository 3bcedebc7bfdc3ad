/*
 * Binds a list of target statistics into rows whose look depends on the target string: user and
 * customer rows show an avatar and the custom divider, while product rows hide the avatar and show
 * the product divider. Each row shows a shortened name, a total that is "0.00" when missing and is
 * then passed through numberRounding, and a status marker when targetStatus is "1". Taps are
 * passed on by position through onClick.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.util.numberRounding


class TargetManagerTypeCustomAdapter(context: Context,val target:String,val mData: List<TargetManageTypeByCustomData>) : NoMoreBaseAdapter<TargetManagerTypeCustomAdapter.TargetManagerTypeViewHolder>(context) {
    /**
     * Must be assigned before any row is tapped; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick:(position: Int)->Unit
    /**
     * Both branches give the same count, so an empty list yields zero body rows.
     */
    override fun getBodyItemCount(): Int  =  if(mData.isEmpty())0 else mData.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_target_manager_type_custom, parent, false)
        return TargetManagerTypeViewHolder(view)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var data = mData[position]
        if(holder is TargetManagerTypeViewHolder){
            var name = data.targetName
            // Names over eight characters keep their first eight and gain "...", so a
            // ten-character name shows eight characters plus the ellipsis.
            if(name.length > 8){
                name = name.substring(0,8)
                name +="..."
            }
            holder.leftTv.text = name

            val speed = data.targetTotal
            var totalProgressValue = ""
            if(speed == null){
                totalProgressValue = "0.00"
            }else{
                totalProgressValue = speed
            }
            totalProgressValue = totalProgressValue.numberRounding()
            // Each branch sets every visibility it depends on, because recycled holders keep the
            // state of the row they last showed; target is matched as an exact string.
            when(target){
                "USER"->{
                    holder.avatarImg.visibility = View.VISIBLE
                    holder.statusTv.visibility = View.GONE
                    Glide.with(context).asBitmap().load(data.targetAvatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(holder.avatarImg)
                    holder.customLine.visibility = View.VISIBLE
                    holder.productLine.visibility = View.GONE
                    holder.rightTv.text = totalProgressValue
                    // When targetStatus is "1", the suffix is appended and only that suffix is
                    // colored red; the parentheses are escaped because the pattern is a regular
                    // expression.
                    if(data.targetStatus == "1"){
                        holder.leftTv.text = name +"(停用)"
                        TextSpannableUtil.textRegexReplaceColor(holder.leftTv,"\\(停用\\)",0,R.color.red_FA2E2E)
                    }
                }
                "PRODUCT"->{
                    // Product rows replace the truncated text with the full targetName, and mark
                    // status "1" with statusTv instead of a suffix.
                    holder.leftTv.text = data.targetName
                    holder.avatarImg.visibility = View.GONE
                    holder.customLine.visibility = View.GONE
                    holder.productLine.visibility = View.VISIBLE
                    if(data.targetStatus == "1"){
                        holder.statusTv.visibility = View.VISIBLE
                    }else{
                        holder.statusTv.visibility = View.GONE
                    }
                    holder.rightTv.text = totalProgressValue
                }
                "CUSTOMER"->{
                    holder.avatarImg.visibility = View.VISIBLE
                    holder.statusTv.visibility = View.GONE
                    // Customer avatars get 8-pixel rounded corners and fall back to default_head
                    // when loading fails, unlike the circular user avatars with a placeholder.
                    Glide.with(context).load(data.targetAvatar)
                        .error(R.drawable.default_head)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
                        .into(holder.avatarImg)
                    holder.customLine.visibility = View.VISIBLE
                    holder.productLine.visibility = View.GONE
                    holder.rightTv.text = totalProgressValue
                    if(data.targetStatus == "1"){
                        holder.leftTv.text = name +"(停用)"
                        TextSpannableUtil.textRegexReplaceColor(holder.leftTv,"\\(停用\\)",0,R.color.red_FA2E2E)
                    }
                }
            }
        }
        // The lambda captures the position from this bind, and the listener is replaced on every
        // bind, so a recycled row reports its new position.
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }

    class TargetManagerTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val leftTv: TextView = itemView.findViewById(R.id.leftTv)
        val rightTv: TextView = itemView.findViewById(R.id.rightTv)
        val statusTv: TextView = itemView.findViewById(R.id.status)
        val avatarImg: ImageView = itemView.findViewById(R.id.iv_avatar)
        val customLine: View = itemView.findViewById(R.id.custom_line)
        val productLine: View = itemView.findViewById(R.id.product_line)
        val ll_item: View = itemView.findViewById(R.id.ll_item)
    }
}
