/*
 * Binds a list of MessageSystem notices into rows and sends taps on them to the right screen.
 * onBodyBindViewHolder picks the logo and title from the type string and fills in the content and
 * createTime. It then installs a click listener that compares the same type again. For most types
 * the listener builds an Intent for a detail activity keyed by sourceId; for REPAY_EXAMINE_TIP it
 * hands sourceId to onReceiptItemClick instead. The type is matched in two separate if-chains, one
 * for display and one for navigation, so a new message type has to be added to both to get a title
 * and a destination.
 */
package com.ixbebex.crm.im.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.im.service.MessageSystem
import com.ixbebex.crm.ui.home.ScheduleDetailActivity
import com.ixbebex.crm.ui.marketing.contract.ContractDetailActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.ui.marketing.sale.SaleChangeDetailActivity
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import com.ixbebex.crm.util.Util

/**
 * The adapter keeps a reference to sources, and both the count and the binding read it live, so
 * changes to the underlying list show only once the adapter is notified.
 */
class MessageSystemAdapter(context: Context, val sources: List<MessageSystem>): NoMoreBaseAdapter<BaseHolder>(context) {
    /**
     * Optional callback for REPAY_EXAMINE_TIP taps; while it is null, such taps do nothing.
     */
    var onReceiptItemClick: ((String)->Unit)?=null

    /**
     * The body count is the size of sources, and each body position indexes straight into it.
     */
    override fun getBodyItemCount(): Int {
        return sources.size
    }

    /**
     * Every body row uses the same layout, so viewType is not consulted here.
     */
    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_message_system, parent, false))
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is BaseHolder){
            val messageSystem=sources[position]
            // These are exact string matches on type. TASK_TIP and TASK_FORCE_TIP share one icon
            // and title, and every type after the task types uses the generic other icon.
            if(messageSystem.type=="SCHEDULE_TIP"){
                //日程提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_schedule)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "日程提醒"
            }else if(messageSystem.type=="TASK_TIP"||messageSystem.type=="TASK_FORCE_TIP"){
                //待办提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_task)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "待办提醒"
            }else if(messageSystem.type=="CUSTOMER_RETENTION_TIME_TIP"){
                //客户保有到期提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "客户保有时间到期提醒"
            }else if(messageSystem.type=="OC_TO_CUSTOMER"){
                //公海分配客户提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "公海分配客户提醒"
            }else if(messageSystem.type=="ANNOUNCEMENT_TIP"){
                //公告提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "公告提醒"
            }else if(messageSystem.type=="SALE_CHANCE_RETENTION_TIME_TIP"){
                //销售机会到期提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "销售机会到期提醒"
            }else if(messageSystem.type=="CONTRACT_RETENTION_TIME_TIP"){
                //合同到期提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "合同到期提醒"
            }else if(messageSystem.type=="REPAY_PLAN_RETENTION_TIME_TIP"){
                //回款计划到期提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "回款计划到期提醒"
            }else if(messageSystem.type=="ANNOUNCEMENT_RETENTION_TIME_TIP"){
                //公告开始提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "公告开始提醒"
            }else if(messageSystem.type=="REPAY_EXAMINE_TIP"){
                //回款审核提醒
                holder.containerView.findViewById<ImageView>(R.id.imgTypeLogo).setImageResource(R.mipmap.icon_message_other)
                holder.containerView.findViewById<TextView>(R.id.tvMessageName).text = "回款审核提醒"
            }
            // Content and time are set for every row, whatever its type.
            holder.containerView.findViewById<TextView>(R.id.tvMessageContent).text = messageSystem.content
            holder.containerView.findViewById<TextView>(R.id.tvMessageTime).text = messageSystem.createTime
            // Util.showClipPopup is applied to the content TextView on each bind, after its text
            // has been set.
            Util.showClipPopup(
                context,
                holder.containerView.findViewById<TextView>(R.id.tvMessageContent)
            )
            // The listener captures this row's messageSystem, so a tap acts on the item that was
            // bound at that time.
            holder.itemView.setOnClickListener(View.OnClickListener {
                // Stays null for both announcement types and for REPAY_EXAMINE_TIP, so taps on
                // those start no activity.
                var intent : Intent ?= null
                if(messageSystem.type=="SCHEDULE_TIP"){
                    //日程提醒
                    intent = Intent (context, ScheduleDetailActivity::class.java)
                    // sourceId goes under a key specific to each destination: SCHEDULE_ID,
                    // DETAIL_ID, USER_ID, SALE_ID, CONTRACT_ID or REPAYMENT_PLAN_ID.
                    intent.putExtra("SCHEDULE_ID", messageSystem.sourceId)
                    // The first ten characters of createTime are passed as the date. A null
                    // createTime throws at the !!, and a string shorter than ten characters throws
                    // StringIndexOutOfBoundsException.
                    val scheduleDate = messageSystem.createTime!!.substring(0,10)
                    intent.putExtra("SCHEDULE_DATE", scheduleDate)
                }else if(messageSystem.type=="TASK_TIP"||messageSystem.type=="TASK_FORCE_TIP"){
                    //待办提醒
                    intent = Intent (context, ToDoDetailActivity::class.java)
                    intent.putExtra("DETAIL_ID", messageSystem.sourceId)
                }else if(messageSystem.type=="CUSTOMER_RETENTION_TIME_TIP"){
                    //客户保有时间到期提醒
                    intent = Intent (context, CustomerDetailActivity::class.java)
                    // Both customer notices open CustomerDetailActivity with the same USER_ID
                    // extra; only FROM_SEA differs, false here and true for OC_TO_CUSTOMER.
                    intent.putExtra("USER_ID", messageSystem.sourceId)
                    intent.putExtra("FROM_SEA",false)
                }else if(messageSystem.type=="OC_TO_CUSTOMER"){
                    //公海分配客户提醒
                    intent = Intent (context, CustomerDetailActivity::class.java)
                    intent.putExtra("USER_ID", messageSystem.sourceId)
                    intent.putExtra("FROM_SEA",true)
                }else if(messageSystem.type=="ANNOUNCEMENT_TIP"){
                    //公告提醒

                }else if(messageSystem.type=="SALE_CHANCE_RETENTION_TIME_TIP"){
                    //销售机会到期提醒
                    intent = Intent (context, SaleChangeDetailActivity::class.java)
                    intent.putExtra("SALE_ID", messageSystem.sourceId)
                }else if(messageSystem.type=="CONTRACT_RETENTION_TIME_TIP"){
                    //合同到期提醒
                    intent = Intent (context, ContractDetailActivity::class.java)
                    intent.putExtra("CONTRACT_ID", messageSystem.sourceId)
                }else if(messageSystem.type=="REPAY_PLAN_RETENTION_TIME_TIP"){
                    //回款计划到期提醒
                    intent = Intent (context, RepaymentPlanDetailActivity::class.java)
                    intent.putExtra("REPAYMENT_PLAN_ID", messageSystem.sourceId)
                }else if(messageSystem.type=="ANNOUNCEMENT_RETENTION_TIME_TIP"){
                    //公告开始提醒
                }else if(messageSystem.type=="REPAY_EXAMINE_TIP"){
                    //回款审核提醒
                    onReceiptItemClick?.invoke(messageSystem.sourceId as String)
                }
                // Only branches that built an Intent reach startActivity. REPAY_EXAMINE_TIP goes
                // through onReceiptItemClick instead, and its as String cast throws if sourceId is
                // null.
                if(intent!=null){
                    context.startActivity(intent)
                }
            })
        }

    }
}
