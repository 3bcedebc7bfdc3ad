package com.ixbebex.crm.ui.marketing.contract.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.commonlibrary.util.convertDpToPixel
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.widget.TextDrawable

/**
 * 合同列表适配器
 */
class ContractOrderAdapter(context: Context, val source: MutableList<Contract>, val hasTopMargin: Boolean = false, var isUpcoming: Boolean = false) : NoMoreBaseAdapter<ContractOrderAdapter.ContractViewHolder>(context) {

    /**
     * Receives the adapter position of a tapped row; as a lateinit property it must be assigned
     * before the first tap, or reading it throws.
     */
    lateinit var onClick: (pos: Int) -> Unit

    lateinit var onMoreClick: (pos: Int) -> Unit

    override fun getBodyItemCount(): Int = source.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, bodyViewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_contract_order, parent, false);
        return ContractViewHolder(view)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if ((holder is ContractViewHolder)) {
            source[position]?.let {
                if (hasTopMargin) {
                    val params = holder.cardView.layoutParams as ViewGroup.MarginLayoutParams
                    // Only the first row gets the extra 10 dp; every other row gets back the
                    // margin its layout declared, so a recycled holder that once sat at position 0
                    // does not keep the larger gap.
                    params.topMargin = if (position == 0) convertDpToPixel(context, 10) else holder.defaultTopMargin
                    holder.cardView.layoutParams = params
                }
                holder.tvContractName.text = it.name
                // The right-hand icon appears only when the contract has backlog entries and the
                // adapter is in upcoming mode; otherwise 0 is passed in place of a resource id.
                holder.tvContractName.setDrawableRight(if (!it.backlogVOS.isNullOrEmpty() && isUpcoming) R.mipmap.daib_icon else 0)
                holder.tvContractName.visibility = View.VISIBLE
                holder.tvContractNo.text = "编号：${it.code}"
                holder.tvContractAmount.text = it.price
                holder.tvPrincipal.text = it.leaderName
                // The name is a fallback status label: getContractStatusStr below replaces it only
                // for ACTIVE, SIGN_UP, DONE and STOP, so any other status shows the name with
                // whatever color the view already had.
                holder.tvContractStatus.text = it.name
                holder.tvSigningDate.text = it.followUpTime ?: "--"
                // Longer follow-up times are cut to their first 16 characters: a 19-character
                // value keeps characters 0 to 15, a value of 16 or fewer is shown whole, and null
                // shows "--".
                holder.tvSigningDate.text = if ((it.followUpTime?.length?:0) > 16) {
                    it.followUpTime?.substring(0, 16) ?: "--"
                } else {
                    it.followUpTime ?: "--"
                }
                getContractStatusStr(holder.tvContractStatus, holder.tvSigningDate, it)
                holder.itemView.setOnClickListener {
                    onClick.invoke(position)
                }

                // The listener parameter is named _ so that it inside the block still refers to
                // the bound Contract and not the clicked view.
                holder.tvContractName.setOnClickListener { _ ->
                    if (!it.backlogVOS.isNullOrEmpty()) {
                        val intent = Intent(context, ToDoListActivity::class.java)
                        intent.putExtra("businessId", it.id)
                        intent.putExtra("businessType", "contract")
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * 获取合同状态文字-
     *
     * @param tvContractStatus 状态
     * @param contractData 数据
     */
    private fun getContractStatusStr(tvContractStatus: TextView, tvSigningDate: TextView,
                                     contractData: Contract) {
        // ACTIVE and SIGN_UP use the darker c_222 color while DONE and STOP use c_999; there is no
        // else branch, so an unmatched status leaves text and color untouched.
        when (contractData.status) {
            "ACTIVE" -> {
                tvContractStatus.text = "执行中"
                tvContractStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "SIGN_UP" -> {
                tvContractStatus.text = "已签约"
                tvContractStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "DONE" -> {
                tvContractStatus.text = "完毕"
                tvContractStatus.setTextColor(ContextCompat.getColor(context, R.color.c_999))
            }
            "STOP" -> {
                tvContractStatus.text = "终止"
                tvContractStatus.setTextColor(ContextCompat.getColor(context, R.color.c_999))
            }
        }
    }

    class ContractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: CardView = itemView.findViewById(R.id.cardView) //卡
        /**
         * Read once, when the holder is created from the inflated layout, so binding can restore
         * this value after a row was given the first-row margin.
         */
        val defaultTopMargin: Int = (cardView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        var tvContractName: TextDrawable = itemView.findViewById(R.id.tvContractName) //合同名称
        var tvContractNo: TextView = itemView.findViewById(R.id.tvContractNo) //编号
        var tvContractAmount: TextView = itemView.findViewById(R.id.tvContractAmount) //总额
        var tvPrincipal: TextView = itemView.findViewById(R.id.tvPrincipal) // 负责人
        var tvSigningDate: TextView = itemView.findViewById(R.id.tvSigningDate) // 签约日期
        var tvContractStatus: TextView = itemView.findViewById(R.id.tvContractStatus) //状态
    }
}
