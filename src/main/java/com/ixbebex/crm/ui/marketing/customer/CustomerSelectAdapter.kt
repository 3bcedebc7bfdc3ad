/*
 * Shows shortcut tiles for one customer, each built from a SelectStatistic whose type string picks
 * the tile's label, icon and target screen. Each tile gets a fixed width of a quarter of the
 * screen width less a fixed offset. Tapping a tile starts the matching list activity with the
 * customer's id in the CUSTOMER_ID extra. The context must be an Activity, because binding casts
 * it to one to read the screen metrics.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.util.metrics
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SelectStatistic
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactListActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceListActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanListActivity
import com.ixbebex.crm.ui.marketing.sale.SalesOpportunitiesActivity

/**
 * customerId is passed unchanged to whichever screen a tile opens.
 */
class CustomerSelectAdapter(
    val context: Context,
    val soruce: MutableList<SelectStatistic>,
    val customerId : String
) : RecyclerView.Adapter<CustomerSelectAdapter.CustomerSelectViewHolder>() {

    /**
     * Holds the tile container whose width is set on each bind, plus the icon and label views that
     * the type branch fills in.
     */
    class CustomerSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linearContent: LinearLayout = itemView.findViewById(R.id.linear_content)
        val imgLogo: ImageView = itemView.findViewById(R.id.imgLogo)
        val tvName: TextView = itemView.findViewById(R.id.tvSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerSelectViewHolder {
        val view = LayoutInflater.from(context)
        // Inflated with attachToRoot false so that RecyclerView can add the view itself.
        val holderView = view.inflate(R.layout.customer_select_view_holder, parent, false)
        return CustomerSelectViewHolder(holderView)
    }

    override fun getItemCount(): Int {
        return soruce.size
    }

    override fun onBindViewHolder(holder: CustomerSelectViewHolder, position: Int) {
        // The cast throws ClassCastException if the adapter was built with a non-Activity context,
        // and the !! throws if metrics returns null.
        val displayMetrics = metrics(context as Activity)
        val width = displayMetrics?.widthPixels!!
        // Each item takes a quarter of the screen width minus the margins
        val contentWidth = (((width - 65) * 0.25).toInt())
        // The width is fixed to that value while the height wraps its content, and these params
        // replace whatever the layout file set on linearContent.
        val params: FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(
                contentWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        holder.linearContent.layoutParams = params
        // Only the six type strings below are handled. Any other value matches no branch, so the
        // label, icon and click listener are not set for that position in this bind.
        when (soruce[position].type) {
            "invoiceCount" -> {
                holder.tvName.text = "发票"
                holder.imgLogo.setImageResource(R.mipmap.invoice_detail_icon)
                // Each branch sets its own listener, so a tap opens only the screen for this
                // tile's type. The same intent and CUSTOMER_ID pattern repeats in the branches
                // below.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, InvoiceListActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }
            "saleChanceCount" -> {
                holder.tvName.text = "销售机会"
                holder.imgLogo.setImageResource(R.mipmap.sales_chance_icon)
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, SalesOpportunitiesActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }
            "contractCount" -> {
                holder.tvName.text = "合同订单"
                holder.imgLogo.setImageResource(R.mipmap.icon_contract_detail)
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, ContractOrderActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }
            "payPlanCount" -> {
                holder.tvName.text = "回款计划"
                holder.imgLogo.setImageResource(R.mipmap.icon_repayment_plan)
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, RepaymentPlanListActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }
            "payOrderCount" -> {
                holder.tvName.text = "回款单"
                holder.imgLogo.setImageResource(R.mipmap.hkd_icon)
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, ReceivableOrderActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }
            "contactsCount" -> {
                holder.tvName.text = "联系人"
                holder.imgLogo.setImageResource(R.mipmap.icon_c_contact_detail)
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, CContactListActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    context.startActivity(intent)
                }
            }

        }
    }
}
