/*
 * Opens the sale-opportunity action menu from the title bar and sends each menu choice to its
 * handler. Each click builds a new SaleChangeDetailDialog and fills its five no-argument callbacks
 * with this class's methods, each of which wraps the activity in an action object and invokes it.
 * It also sets createNewPlan to open a customer-bound creation screen chosen by a string key.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import android.view.View
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.ui.marketing.invoice.GeneralInvoiceCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.money.AddReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity

class SaleChangeDetailClickListener(private val activity: SaleChangeDetailActivity) : View.OnClickListener{

    override fun onClick(v: View) {
        val actionDialog = SaleChangeDetailDialog(activity).apply {
            receiveCustomer = ::receiveCustomer
            assignCharge = ::assignCharge
            del = ::del
            edit = ::edit
            createContract = ::createContract
            // Runs only when activity.saleDetail is non-null. A key matching none of the three
            // branches does nothing, since the when has no else.
            createNewPlan = {

                activity.saleDetail?.let { saleChange ->

                    when (it) {
                        "create_repayment_plan" -> {
                            // No contract is tied to this plan, so contractId "0" and an empty
                            // contract name are passed.
                            RepaymentPlanCreateMainActivity.start(
                                activity,
                                customerId = saleChange.customerId,
                                customerName = saleChange.customerName, contractId = "0", contractName = ""
                            )
                        }
                        "create_bill" -> {
                            GeneralInvoiceCreateOrEditActivity.start(
                                activity,
                                InvoiceDetailInfo(
                                    customerId = saleChange.customerId?.toIntOrNull() ?: 0,
                                    customerName = saleChange.customerName
                                )
                            )

                        }
                        "create_pay_back" -> {
                            val intent = Intent(activity, AddReceivableOrderActivity::class.java)
                            // Marks this entry as not coming from a contract, and passes the
                            // customer id unparsed.
                            intent.putExtra("FROM_CONTRACT", false)
                            intent.putExtra("CUSTOMER_NAME", saleChange.customerName)
                            intent.putExtra("CUSTOMER_ID", saleChange.customerId)
                            activity.startActivity(intent)

                        }
                    }

                }

            }
        }


        // The callbacks are assigned before show, because the dialog's click handlers read them.
        XPopup.Builder(activity)
            .atView(activity.titleBarRightImg)
            .asCustom(actionDialog)
            .show()
    }

    // 领取
    private fun receiveCustomer(){
        SelectParticipantsAction(activity).invoke()
    }

    // 指派
    private fun assignCharge(){
        SelectLeaderAction(activity).invoke()
    }

    // 删除
    private fun del(){
        DeleteSaleChangeAction(activity).invoke()
    }

    // 编辑
    private fun edit(){
        EditSaleChangeAction(activity).invoke()
    }

    // 创建合同
    private fun createContract(){
        AddContractAction(activity).invoke()
    }



}
