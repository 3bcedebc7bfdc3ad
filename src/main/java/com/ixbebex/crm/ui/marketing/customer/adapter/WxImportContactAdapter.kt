/*
 * Shows a mixed list of WeChatCustomer and EnterpriseMicroBean items as rows of one shared layout
 * for importing contacts. onBindViewHolder picks a branch by each item's runtime type and fills
 * the same views with that type's fields, using "--" where a value is empty. Each row's select
 * icon is read from the item's check flag, which the adapter never changes. Taps are passed on as
 * positions through the two lambda properties, so the host owns selection and the "more" action,
 * and must set both lambdas before any row can be clicked.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.util.MoHuGlide

/**
 *
 * @ClassName:      WxImportContactAdapter
 * @Description:    导入联系人列表适配器
 */
class WxImportContactAdapter(val context: Context, val source: List<Any>) : RecyclerView.Adapter<WxImportContactAdapter.ImportContactViewHolder>() {
    /**
     * Called with the row position when linearMore is tapped; it is lateinit, so a tap before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onClickMore: (Int) -> Unit

    /**
     * Called with the row position when linearLeft is tapped; like onClickMore, it must be
     * assigned before the first tap.
     */
    lateinit var onClickSelect: (Int) -> Unit

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; parent is
     * still passed so the layout params from the XML are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImportContactViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.import_contact_view_holder, parent, false)

        return ImportContactViewHolder(inflate)
    }
    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ImportContactViewHolder, position: Int) {
        //这里区分下是添加微信 还是添加企业微信
        var item = source[position]

        // Items of any other type skip both branches, keep whatever text and icons the recycled
        // row last showed, and only get the click listeners below.
        if (item is WeChatCustomer){
            MoHuGlide.getInstance()
                .glideImg(context, item.avatar, holder.imgHead, R.mipmap.icon_defult_avatar)
            if (!item.nickname.isNullOrEmpty()){
                // Names longer than 8 characters keep their first 7 plus "...", so a 10-character
                // nickname shows as 7 characters then "..."; a name of exactly 8 is shown whole.
                if ((item.nickname?.length?:0) > 8){
                    holder.tvName.text = "${item.nickname?.substring(0,7)}..."
                }else{
                    holder.tvName.text = item.nickname
                }
            }else{
                holder.tvName.text = "--"
            }
            if (!item.userWechatNo.isNullOrEmpty()){
                holder.tvWxId.text = "微信号：${item.wechatNo}"
            }else{
                holder.tvWxId.text = "微信号：--"
            }

            if (!item.conRemark.isNullOrEmpty()){
                holder.tvAlin.text = "备注名：${item.conRemark}"
            }else{
                holder.tvAlin.text = "备注名：--"
            }

            // Only the first number is shown; with two or more numbers it is followed by "..." to
            // hint that there are more.
            if (!item.phones.isNullOrEmpty()){
                if (item.phones.size>1){
                    holder.tvPhone.text = "电话：${item.phones[0]}..."
                }else{
                    holder.tvPhone.text = "电话：${item.phones[0]}"
                }

            }else{
                holder.tvPhone.text = "电话：--"
            }

            if (item.gender == "MALE"){
                holder.imgSex.setImageResource(R.mipmap.man_icon)
            }else{
                holder.imgSex.setImageResource(R.mipmap.women_icon)
            }

            // Status "0" hides the whole right-hand block; any other value shows it with the "已导入"
            // label.
            if (item.status == "0"){
                holder.linearRight.visibility = View.INVISIBLE
            }else{
                holder.linearRight.visibility = View.VISIBLE
                holder.tvLabel.text = "已导入"
            }

            // The host flips check and refreshes the row to change this icon, since onClickSelect
            // only reports the position.
            if (item.check){
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_selected)
            }else{
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_unselected)
            }

        }else if (item is EnterpriseMicroBean){
            MoHuGlide.getInstance()
                .glideImg(context, item.avatar, holder.imgHead, R.mipmap.icon_defult_avatar)
            if (!item.name.isNullOrEmpty()){
                if ((item.name?.length?:0) > 8){
                    holder.tvName.text = "${item.name?.substring(0,7)}..."
                }else{
                    holder.tvName.text = item.name
                }
            }else{
                holder.tvName.text = "--"
            }
            if (!item.externalId.isNullOrEmpty()){
                holder.tvWxId.text = "企微号：${item.externalId}"
            }else{
                holder.tvWxId.text = "企微号：--"
            }

            if (!item.remark.isNullOrEmpty()){
                holder.tvAlin.text = "备注名：${item.remark}"
            }else{
                holder.tvAlin.text = "备注名：--"
            }

            if (!item.remarkMobiles.isNullOrEmpty()){
                holder.tvPhone.text = "电话：${item.remarkMobiles!![0]}..."
            }else{
                holder.tvPhone.text = "电话：--"
            }

            if (item.gender == "MALE"){
                holder.imgSex.setImageResource(R.mipmap.man_icon)
            }else{
                holder.imgSex.setImageResource(R.mipmap.women_icon)
            }

            // The label depends only on whether customerId is empty: empty shows "未绑定", otherwise
            // "已绑定".
            if (item.customerId.isNullOrEmpty()){
                holder.tvLabel.text = "未绑定"
            }else{
                holder.tvLabel.text = "已绑定"
            }

            if (item.check){
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_selected)
            }else{
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_unselected)
            }
        }



        // The listeners are set again on every bind, so a recycled row reports the position from
        // its latest bind, not the one it was first created for.
        holder.linearMore.setOnClickListener {
            onClickMore(position)
        }
        holder.linearLeft.setOnClickListener {
            onClickSelect(position)
        }

    }



    /**
     * Looks up every child view once when the row is inflated, so binding a row does no
     * findViewById calls.
     */
    class ImportContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSelect: ImageView = itemView.findViewById(R.id.img_select)
        val imgHead: ImageView = itemView.findViewById(R.id.img_head)
        val linearRight: LinearLayout = itemView.findViewById(R.id.linear_right)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvWxId: TextView = itemView.findViewById(R.id.tv_wx_id)
        val tvAlin: TextView = itemView.findViewById(R.id.tv_alin)
        val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
        val linearMore: LinearLayout = itemView.findViewById(R.id.linear_more)
        val imgSex: ImageView = itemView.findViewById(R.id.img_sex)
        val linearLeft: LinearLayout = itemView.findViewById(R.id.linear_left)
        val tvLabel: TextView = itemView.findViewById(R.id.tv_label)
    }
}
