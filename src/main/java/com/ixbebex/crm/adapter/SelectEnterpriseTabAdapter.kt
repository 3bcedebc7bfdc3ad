/*
 * Binds tenant tabs on a rounded gray background, showing the name, a check state with a top icon,
 * and a disabled label.
 */
package com.ixbebex.crm.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.util.setBackGround
import com.ixbebex.crm.util.setImageDrawable
import kotlinx.android.synthetic.main.item_enterprise_select_tab.view.*

class SelectEnterpriseTabAdapter : BaseAdapter<TenantBean, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(
        position: Int,
        bean: TenantBean,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.apply {
            layout_item.setBackGround(radius =8.0f,solidColor = R.color.gray_EFF0F1)
            tv_tenant_name.isSelected = bean.isCheck
            tv_tenant_name.text = bean.name
            // The label is hidden only when userInvalid is exactly 0. Both null and any other
            // number show it.
            tv_tenant_prohibit.visibility = if (bean.userInvalid!=null&&bean.userInvalid==0) View.GONE else View.VISIBLE
            // This reads the selection state set two lines above, so those two lines must stay in
            // this order.
            tv_tenant_name.setImageDrawable(top = if (tv_tenant_name.isSelected) R.mipmap.gout_icon else 0)
            setOnClickListener {
                // Only userInvalid == 1 blocks the tap and shows the toast. A null value, or 2,
                // still shows the label but passes the click through.
                if (bean.userInvalid==null||bean.userInvalid!=1){
                    onItemClickListener?.onClick(position)
                }else{
                    ToastUtils.s(context,"所属账号已停用")
                }

            }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_enterprise_select_tab
    }
}
