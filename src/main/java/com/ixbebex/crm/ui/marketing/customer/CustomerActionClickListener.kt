/*
 * Handles taps on the customer detail screen's action button by showing a CustomerActionDialog
 * anchored to the title bar's right image. Before showing it, the code assigns a lambda to each of
 * the dialog's action slots. Each lambda either calls the activity's allCustomerViewModel with the
 * id from the activity's "USER_ID" extra, or starts another screen with extras copied from
 * activity.customerDetail. Screens started for a result use request codes 2, 3, 10003 and 10004,
 * so their results return to CustomerDetailActivity. The activity's fromSea flag selects between
 * sea and private calls and is also passed to the dialog.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactCreateActivity
import com.ixbebex.crm.ui.marketing.invoice.GeneralInvoiceCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.money.AddReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity
import com.ixbebex.crm.ui.marketing.sale.AddSaleChangeActivity
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.AllAuthorityUtil

/**
 * Keeps only the activity and reads its fields when a click happens, so every action sees the
 * customer state current at that moment.
 */
internal class CustomerActionClickListener constructor(
    private val activity: CustomerDetailActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If customerUnOperationAuthority returns false, the click is ignored and no dialog is
        // built.
        if (!AllAuthorityUtil.instant.customerUnOperationAuthority(activity.fromSea)) {
            return
        }
        val dialog = CustomerActionDialog(activity, activity.fromSea)
        dialog.del = {
            //删除
            if (activity.fromSea) {//公海
                // The !! throws if the detail screen was opened without a "USER_ID" extra; every
                // other use of that extra below has the same requirement.
                activity.allCustomerViewModel.delSeaCustomer(activity.intent.getStringExtra("USER_ID")!!)
            } else {//私海
                activity.allCustomerViewModel.delCustomer(activity.intent.getStringExtra("USER_ID")!!)
            }
        }
        dialog.edit = {
            //编辑

            activity.customerDetail?.let {
                // Runs only once customerDetail is loaded; before that, choosing edit does
                // nothing.
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("CUSTOMER_INFO", it)
                intent.putExtra("FROM_SEA", activity.fromSea)
                activity.startActivity(intent)
            }
        }
        dialog.receiveCustomer = {
            //接收客户
            if (activity.participantList.size > 0) {
                // With at least one participant, this opens the selection screen carrying both
                // participants and principals under request code 10003. With none, the else branch
                // opens the add screen with code 10004 and no principal list.
                val intent = Intent(activity, PeopleSelectedActivity::class.java)
                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                intent.putExtra("WHERE_FROM", "FROM_CUSTOMER")
                intent.putExtra("CUSTOMER_ID", activity.intent.getStringExtra("USER_ID")!!)
                intent.putParcelableArrayListExtra(
                    "SELECTED_CURRENT_USER_LIST",
                    activity.participantList
                )
                intent.putParcelableArrayListExtra(
                    "SELECTED_MOREOVER_USER_LIST",
                    activity.principalList
                )
                activity.startActivityForResult(intent, 10003)
            } else {
                val intent = Intent(activity, PeopleAddActivity::class.java)
                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                intent.putParcelableArrayListExtra(
                    "SELECTED_CURRENT_USER_LIST",
                    activity.participantList
                )
                intent.putExtra("WHERE_FROM", "FROM_CUSTOMER")
                intent.putExtra("CUSTOMER_ID", activity.intent.getStringExtra("USER_ID")!!)
                activity.startActivityForResult(intent, 10004)
            }
        }
        dialog.assignCharge = {
            //分配负责人
            val intent = Intent(activity, PeopleAddActivity2::class.java)
            activity.customerDetail?.let {
                // Preselects the current leader when details are loaded; the screen still opens
                // without SELECT_ID if customerDetail is null.
                intent.putExtra("SELECT_ID", it.leaderId)
            }
            intent.putExtra("PAGE_FROM", "CUSTOMER")
            activity.startActivityForResult(intent, 2);
        }
        dialog.createContacts = {
            //新建联系人
            val intent = Intent(activity, CContactCreateActivity::class.java)
            activity.customerDetail?.let {
                // The id is sent as a string through a template. Unlike the chance and contract
                // actions below, the contact screen opens even when customerDetail is null, just
                // without these extras.
                intent.putExtra("CUSTOMER_ID", "${it.id}")
                intent.putExtra("CUSTOMER_NAME", it.name)
                intent.putExtra("LEADER_ID", it.leaderId)
                intent.putExtra("LEADER_NAME", it.leaderName)
            }
            activity.startActivity(intent)
        }
        dialog.createChance = {
            //新建商机
            activity.customerDetail?.let {
                // Opens only when customerDetail is non-null; otherwise nothing happens.
                val intent = Intent(activity, AddSaleChangeActivity::class.java)
                intent.putExtra("CUSTOMER_ID", "${it.id}")
                intent.putExtra("CUSTOMER_NAME", it.name)
                intent.putExtra("LEADER_ID", it.leaderId)
                intent.putExtra("LEADER_NAME", it.leaderName)
                activity.startActivity(intent)
            }
        }
        dialog.createContract = {
            //新建合同
            activity.customerDetail?.let {
                val intent = Intent(activity, ContractAddActivity::class.java)
                intent.putExtra("CUSTOMER_ID", "${it.id}")
                intent.putExtra("CUSTOMER_NAME", it.name)
                intent.putExtra("LEADER_ID", it.leaderId)
                intent.putExtra("LEADER_NAME", it.leaderName)
                activity.startActivity(intent)
            }
        }
        dialog.sea = {
            //退回公海
            XPopup
                .Builder(activity)
                .asConfirm("",
                    "是否确定退回，退回后客户将处于无人负责状态",
                    "取消", "确定", OnConfirmListener {
                        // backSea runs only on confirm; the cancel listener is empty, so
                        // cancelling just closes the popup.
                        activity.allCustomerViewModel.backSea(activity.intent.getStringExtra("USER_ID")!!)
                    }, OnCancelListener {
                    }, false, R.layout.dialog_layout
                ).show()
        }
        dialog.getCustomerFromSea = {
            activity.allCustomerViewModel.receiveCustomer(activity.intent.getStringExtra("USER_ID")!!)
        }
        // Opens the same people screen as assignCharge, but with request code 3 and no preselected
        // id, which keeps the two results apart.
        dialog.distriBution = {
            val intent = Intent(activity, PeopleAddActivity2::class.java)
            activity.startActivityForResult(intent, 3);
        }
        // it is the key string sent by the dialog; keys that match none of the branches below are
        // ignored.
        dialog.createNewPlan = {
            when (it) {
                //新建收款回款
                "create_pay_back" -> {
                    val intent = Intent(activity, AddReceivableOrderActivity::class.java)
                    intent.putExtra("FROM_CONTRACT", false)
                    // Falls back to an empty name and id when the detail has not loaded, so the
                    // screen still opens.
                    intent.putExtra("CUSTOMER_NAME", activity.customerDetail?.name ?: "")
                    intent.putExtra(
                        "CUSTOMER_ID", (activity.customerDetail?.id?.toString() ?: "")
                    )
                    activity.startActivity(intent)
                }
                //新建发票
                "create_bill" -> {
                    // The invoice screen receives a prefilled InvoiceDetailInfo; when
                    // customerDetail is null, customerId falls back to 0.
                    GeneralInvoiceCreateOrEditActivity.start(
                        activity,
                        InvoiceDetailInfo(
                            customerName = activity.customerDetail?.name ?: "",
                            customerId = activity.customerDetail?. id ?: 0
                        )
                    )
                }
                //新建回款计划
                "create_repayment_plan" -> {
                    RepaymentPlanCreateMainActivity.start(
                        activity, (activity.customerDetail?.id?.toString() ?: ""), activity.customerDetail?.name ?: "", "0", ""
                    )
                }
            }
        }
        // Shown last, after every action slot has been assigned.
        XPopup.Builder(activity).atView(activity.titleBarRightImg).asCustom(dialog).show()

    }

}
