/*
 * Shows a read-only profile of one customer in a bottom-sheet popup, for either of two record
 * types, filling one fixed layout. onCreate fills the views once through viewUI and then makes the
 * close icon dismiss the popup. viewUI picks a branch by the runtime type of info, and any other
 * type leaves the layout as inflated. Most fields are written only when their source value is
 * non-empty, so the layout's own default text stays otherwise.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.util.MoHuGlide

/**
 * info is typed Any, but only WeChatCustomer and EnterpriseMicroBean are read.
 */
class WxCustomerInfoDialog constructor(context: Context, val info: Any) : BottomPopupView(context) {

    override fun onCreate() {
        // Binding comes after super.onCreate() so the layout from getImplLayoutId is already
        // inflated and findViewById can reach its views.
        super.onCreate()
        viewUI()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The layout must contain every id that viewUI and onCreate look up.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.wx_customer_info
    }

    private fun viewUI(){
        if (info is WeChatCustomer){
            MoHuGlide.getInstance().glideImg(context, info.avatar, findViewById(R.id.imgHead), R.mipmap.icon_defult_avatar)
            // A status of "0" uses INVISIBLE, so the right block keeps its space while hidden. Any
            // other status shows the block with a fixed label.
            if (info.status == "0"){
                findViewById<LinearLayout>(R.id.linear_right).visibility = View.INVISIBLE
            }else{
                findViewById<LinearLayout>(R.id.linear_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_label).text = "已导入"
            }

            if (!info.nickname.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvName).text = info.nickname
            }
            if (info.wechatNo.isNotEmpty()){
                findViewById<TextView>(R.id.tvWxIDInfo).text = "微信号：" + info.wechatNo
            }
            // Any gender other than exactly "MALE", including null, gets the women icon.
            if (info.gender == "MALE"){
                findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.man_icon)
            }else{
                findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.women_icon)
            }
            if (!info.conRemark.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvAlign).text = info.conRemark
            }
            if (!info.phones.isNullOrEmpty()){
                // Phones are joined with "  /  " after every entry but the last, so ["a","b"]
                // gives "a  /  b" and a single entry stays bare.
                var str = ""
                info.phones.forEachIndexed { index, s ->
                    if (index == info.phones.size-1){
                        str += s
                    }else{
                        str += "$s  /  "
                    }
                }
                findViewById<TextView>(R.id.tvPhones).text = str
            }
            if (info.content.isNotEmpty()){
                findViewById<TextView>(R.id.tvDir).text = info.content
            }
            if (info.chatTime.isNotEmpty()){
                findViewById<TextView>(R.id.tvChate).text = info.chatTime
            }
            if (info.createTime.isNotEmpty()){
                findViewById<TextView>(R.id.tvCreate).text = info.createTime
            }
        }else if (info is EnterpriseMicroBean){
            MoHuGlide.getInstance().glideImg(context, info.avatar, findViewById(R.id.imgHead), R.mipmap.icon_defult_avatar)
            // The label depends only on whether customerId is null or empty. This branch never
            // sets the visibility of linear_right, so that block keeps its layout value.
            if (info.customerId.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_label).text = "未绑定"
            }else{
                findViewById<TextView>(R.id.tv_label).text = "已绑定"
            }

            if (!info.name.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvName).text = info.name
            }
            if (!info.externalId.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvWxIDInfo).text = "企微号：" + info.externalId
            }else{
                findViewById<TextView>(R.id.tvWxIDInfo).text = "企微号：--"
            }
            if (info.gender == "MALE"){
                findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.man_icon)
            }else{
                findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.women_icon)
            }
            if (!info.remark.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvAlign).text = info.remark
            }
            if (!info.remarkMobiles.isNullOrEmpty()){
                // remarkMobiles is shown as one string, with no joining.
                findViewById<TextView>(R.id.tvPhones).text = info.remarkMobiles
            }
            if (!info.remarkDesc.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvDir).text = info.remarkDesc
            }
            if (info.chatTime.isNotEmpty()){
                findViewById<TextView>(R.id.tvChate).text = info.chatTime
            }
            if (info.createTime.isNotEmpty()){
                findViewById<TextView>(R.id.tvCreate).text = info.createTime
            }
        }
    }

}
