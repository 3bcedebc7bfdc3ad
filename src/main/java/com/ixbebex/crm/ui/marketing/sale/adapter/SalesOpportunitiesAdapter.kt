package com.ixbebex.crm.ui.marketing.sale.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.widget.TextDrawable

class SalesOpportunitiesAdapter(
    context: Context,
    val source: List<SalesChance>,
    var isUpcoming: Boolean = false
) :
    NoMoreBaseAdapter<SalesOpportunitiesAdapter.SalesChanceViewHolder>(context) {
    lateinit var onClick: ((position: Int) -> Unit)
    /**
     * When true, each row bound afterwards shows the selection marker. Rows already on screen
     * change only when they are rebound.
     */
    var isMoreSelect = false
    var selectMoreClick: ((position: Int) -> Unit)? = null
    lateinit var onMoreClick: ((position: Int) -> Unit)

    override fun getBodyItemCount(): Int = source.size
    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): SalesChanceViewHolder =
        SalesChanceViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_item_sales_opportunities, parent, false)
        )

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SalesChanceViewHolder) {
            val item: SalesChance = source[position]
            holder.tvSalesName.text = item.name
            // The pending icon is requested only when isUpcoming is set and the item has backlog
            // entries. Otherwise 0 is passed in place of a resource.
            holder.tvSalesName.setDrawableRight(if (!item.backlogVOs.isNullOrEmpty() && isUpcoming) R.mipmap.daib_icon else 0)
            holder.tvChanceNo.text = "编号:" + item.code
            holder.tvChanceAmount.text = item.chanceMoneyStr
            holder.tvPrincipal.text = item.leaderName
            holder.imageSelect.visibility = if (isMoreSelect) View.VISIBLE else View.GONE
            holder.imageSelect.isSelected = item.selected
            // Keeps only the first 10 characters. For example, a 19-character timestamp is cut to
            // 10 characters, and shorter strings are shown unchanged.
            if (item.statementTime.length > 10) {

                holder.tvEndingDate.text = item.statementTime.substring(0, 10)
            } else {
                holder.tvEndingDate.text = item.statementTime
            }
            // The status prefix appears only for PROCESS phases with a non-empty status. For
            // example, status A and phase B give "A：B". Otherwise only the phase name is shown.
            if (item.salePhaseStatus.isNotEmpty() &&
                item.salePhaseStatusCode == "PROCESS"
            ) {
                holder.tvChanceStatus.text =
                    item.salePhaseStatus + "：" + item.salePhaseName
            } else {
                holder.tvChanceStatus.text =
                    item.salePhaseName
            }
            holder.itemView.setOnClickListener {
                onClick.invoke(position)
            }
            // Checks backlogVOs regardless of isUpcoming, and passes the item id with business
            // type "chance" so the opened list is scoped to this opportunity.
            holder.tvSalesName.setOnClickListener {
                if (item?.backlogVOs != null && item.backlogVOs!!.isNotEmpty()) {
                    val intent = Intent(context, ToDoListActivity::class.java)
                    intent.putExtra("businessId", item.id)
                    intent.putExtra("businessType", "chance")
                    context.startActivity(intent)
                }
            }
            // The adapter never toggles item.selected itself. The owner updates it in this
            // callback and rebinds the row.
            holder.imageSelect.setOnClickListener {
                selectMoreClick?.invoke(position)
            }

        }
    }


    class SalesChanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSalesName: TextDrawable = itemView.findViewById(R.id.tvSalesName)
        var tvChanceNo: TextView = itemView.findViewById(R.id.tvChanceNo)
        var tvChanceAmount: TextView = itemView.findViewById(R.id.tvChanceAmount)
        var tvPrincipal: TextView = itemView.findViewById(R.id.tvPrincipal)
        var tvEndingDate: TextView = itemView.findViewById(R.id.tvEndingDate)
        var tvChanceStatus: TextView = itemView.findViewById(R.id.tvChanceStatus)
        var imageSelect: View = itemView.findViewById(R.id.image_select)
    }
}
