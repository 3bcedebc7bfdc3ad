/*
 * Builds a permission-filtered popup menu of actions on one customer, using an XPopup
 * AttachPopupView. The caller constructs it with fromSea, assigns the callback properties, and
 * then shows it. onCreate hides every action that AllAuthorityUtil does not grant, decides which
 * divider lines stay visible, and wires each item to run its callback and then dismiss. fromSea
 * picks which permission set is checked, which label the tvSea item shows, and which callback that
 * item calls.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

/**
 * fromSea switches the whole menu between two modes, and it is read again on every tvSea click,
 * not just during setup.
 */
class CustomerActionDialog(context: Context, val fromSea: Boolean) : AttachPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.customer_action_dialog
    }

    /**
     * Each lateinit callback must be assigned before its item is tapped. An unassigned one throws
     * UninitializedPropertyAccessException when the click handler runs it.
     */
    lateinit var createContacts: () -> Unit

    lateinit var createChance: () -> Unit

    lateinit var createContract: () -> Unit

    lateinit var assignCharge: () -> Unit

    lateinit var receiveCustomer: () -> Unit

    lateinit var edit: () -> Unit

    lateinit var del: () -> Unit

    lateinit var getCustomerFromSea: () -> Unit

    lateinit var sea: () -> Unit

    lateinit var distriBution: () -> Unit

    /**
     * This callback is optional. It receives a string key that names the item tapped, and when it
     * is null those three items only dismiss the popup.
     */
    var createNewPlan: ((String) -> Unit)? = null


    override fun onCreate() {
        super.onCreate()

        // Show each action only when the current user holds the matching permission
        if (fromSea) {
            // In this mode only four items get a permission check here; the visibility of the
            // other items is not set in this branch.
            findViewById<TextView>(R.id.tvEdit).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerEdit())
            findViewById<TextView>(R.id.tvDel).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerDelete())
            findViewById<TextView>(R.id.tvSea).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerReceive())
            findViewById<TextView>(R.id.tvDistriBution).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerDistribution())
        } else {
            findViewById<TextView>(R.id.tvCreateContacts).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getContactsAdd())
            // Each divider follows the visibility of the item it sits beside. For example, without
            // the contacts-add permission, tvCreateContacts and line1 are both hidden.
            findViewById<View>(R.id.line1).visibility = findViewById<TextView>(R.id.tvCreateContacts).visibility
            findViewById<TextView>(R.id.tvReceiveCustomer).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerPartakeEdit())
            findViewById<TextView>(R.id.tvAssignCharge).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerChangeLeader())
            findViewById<TextView>(R.id.tvCreateChance).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceAdd())
            findViewById<View>(R.id.line1).visibility = findViewById<TextView>(R.id.tvCreateChance).visibility
            findViewById<TextView>(R.id.tvCreateContract).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getContractAdd())
            findViewById<TextView>(R.id.tvSea).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerBack())
            findViewById<TextView>(R.id.tv_create_repayment_plan).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanAdd())
            findViewById<TextView>(R.id.tv_create_pay_back).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptAdd())
            findViewById<TextView>(R.id.tv_create_bill).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceAdd())
            findViewById<TextView>(R.id.tvEdit).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerEdit())
            findViewById<TextView>(R.id.tvDel).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerDelete())
        }


        // Divider lines are only shown when the actions on both sides are visible
        findViewById<View>(R.id.line3).visibility = if (findViewById<TextView>(R.id.tv_create_bill).visibility == View.VISIBLE && findViewById<TextView>(R.id.tvAssignCharge).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // line2 appears only when both neighbours are VISIBLE. For example, if the user has the
        // edit permission but not the partake-edit permission, tvReceiveCustomer is hidden, so
        // line2 is GONE.
        findViewById<View>(R.id.line2).visibility = if (findViewById<TextView>(R.id.tvReceiveCustomer).visibility == View.VISIBLE && findViewById<TextView>(R.id.tvEdit).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // This assignment replaces the earlier ones in the non-sea branch, so line1's final
        // visibility depends only on tvCreateContract and tv_create_pay_back.
        findViewById<View>(R.id.line1).visibility = if (findViewById<TextView>(R.id.tvCreateContract).visibility == View.VISIBLE && findViewById<TextView>(R.id.tv_create_pay_back).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // This step runs after the divider rules, so in sea mode it overrides them for line1 and
        // line2, while line3 keeps its computed value.
        if (fromSea) {
            findViewById<View>(R.id.line1).visibility = View.GONE
            findViewById<View>(R.id.line2).visibility = View.GONE
            findViewById<TextView>(R.id.tvSea).text = "领取"
        } else {
            findViewById<TextView>(R.id.tvSea).text = "退回公海"
        }

        findViewById<TextView>(R.id.tvCreateContacts).setOnClickListener {
            createContacts()
            dismiss()
        }
        findViewById<TextView>(R.id.tvCreateChance).setOnClickListener {
            createChance()
            dismiss()
        }
        findViewById<TextView>(R.id.tvCreateContract).setOnClickListener {
            createContract()
            dismiss()
        }
        findViewById<TextView>(R.id.tvAssignCharge).setOnClickListener {
            assignCharge()
            dismiss()
        }
        findViewById<TextView>(R.id.tvReceiveCustomer).setOnClickListener {
            receiveCustomer()
            dismiss()
        }
        findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            edit()
            dismiss()
        }
        findViewById<TextView>(R.id.tvDel).setOnClickListener {
            del()
            dismiss()
        }
        // The same item serves both modes. Its label was set just above, and this handler calls
        // getCustomerFromSea or sea to match.
        findViewById<TextView>(R.id.tvSea).setOnClickListener {
            if (fromSea) {
                getCustomerFromSea()
            } else {
                sea()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvDistriBution).setOnClickListener {
            distriBution()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_create_pay_back).setOnClickListener {
            // Each callback runs before dismiss, so it still runs while the popup is showing.
            createNewPlan?.invoke("create_pay_back")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_create_repayment_plan).setOnClickListener {
            createNewPlan?.invoke("create_repayment_plan")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_create_bill).setOnClickListener {
            createNewPlan?.invoke("create_bill")
            dismiss()
        }
    }
}
