/*
 * Robolectric tests of the repayment-plan screens. Each test signs in, seeds a contract and plans
 * through Api, then drives the plan list, create, batch, edit, detail and receipt screens. next<>
 * picks up each started screen, and resultFrom hands a child screen's result back to the screen
 * that opened it before that screen continues. Outcomes are checked by polling
 * Backend.server.records with waitFor until the stored data matches, or by reading field text
 * right after typing.
 */
package com.ixbebex.crm.contract

import android.view.View
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.*
import com.ixbebex.crm.ui.marketing.contract.ReceiptPlanCreateBatchActivity
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.GeneralRepaymentOrderCreateActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanEditActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(CrmTestRunner::class)
class PlanJobsTest {

    /**
     * The detail's type comes from the return type.
     */
    private fun SignedIn.openPlan(code: String): RepaymentPlanDetailActivity {
        crmTile("回款计划")
        next<RepaymentPlanListActivity>().clickText(code)
        return next()
    }

    @Test fun `G1 the tenant's repayment plans show in the list`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("G1合同")
        // Plans of 600 and 400 together cover the default contract's 2 × 500.
        val plans = api.plans(contract.id, "600", "400")
        user.crmTile("回款计划")
        val list = next<RepaymentPlanListActivity>()
        // Every seeded plan's code must appear in the list, as well as the contract's name.
        plans.forEach { list.waitForText(it.s("code")) }
        list.waitForText("G1合同")
        // the "+": the contract picker lists the picked customer's contracts
        list.findViewById<View>(R.id.titleBarRightNextLayout).performClick()
        val create = next<RepaymentPlanCreateMainActivity>()
        create.findViewById<View>(R.id.tvCustomerName).performClick()
        val customers = next<AssociatedCustomersActivity>()
        customers.clickText("G1合同客户")
        // Confirms the customer pick. Delivering the result lets the create screen know the
        // customer before its contract picker opens.
        customers.titleRight()
        create.resultFrom(customers)
        create.findViewById<View>(R.id.tvContractName).performClick()
        // The picker must list the contract of the customer just picked.
        next<SelectContractActivity>().waitForText(contract.s("code"))
    }

    @Test fun `G2 a contract's plan split into three periods from the contract detail`() {
        val user = signIn()
        val contract = Api(user).contract("G2合同")
        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvCreateReceiptPlan)
        val create = next<RepaymentPlanCreateMainActivity>()
        // The available amount is the default contract total, 2 × 500, shown as 1000.00 in the
        // hint. The batch split below starts from it.
        waitFor { create.findViewById<TextView>(R.id.tvAvailablePrice).hint?.contains("1000.00") }
        create.findViewById<View>(R.id.tvBatchAdd).performClick()
        val batch = next<ReceiptPlanCreateBatchActivity>()
        // type() also runs the field's leave-focus handling, so the period count is taken before
        // saving.
        batch.type(R.id.etReceiptPeriodsNumber, "3")
        batch.titleRight()
        create.resultFrom(batch)
        create.titleRight()
        // Waits until exactly three plans of this contract are stored, not merely some.
        val plans = waitFor { Backend.server.records(user.tenant, "plan").filter { it.s("contractId") == contract.id }.takeIf { it.size == 3 } }
        // 1000 ÷ 3 rounds to 333.33 twice, and the last period takes the remaining cent: 333.33 +
        // 333.33 + 333.34 = 1000.00.
        assertEquals(listOf("333.33", "333.33", "333.34"), plans.map { it.s("price") })
    }

    @Test fun `G3 a plan's detail shows its status and the plan can be deleted`() {
        val user = signIn()
        val api = Api(user)
        // single() asserts that the contract has exactly one plan of 1000, which covers the whole
        // contract.
        val plan = api.plans(api.contract("G3合同").id, "1000").single()
        val detail = user.openPlan(plan.s("code"))
        detail.waitForText("未收款")
        detail.waitForText("G3合同")
        // the plan of a fully planned contract is lowered
        detail.titleRight()
        detail.popupClick(R.id.tvEditor)
        val edit = next<RepaymentPlanEditActivity>()
        edit.type(R.id.etPrice, "800")
        edit.titleRight()
        // Compared as a number so that stored text such as "800.00" also matches.
        waitFor { Backend.server.records(user.tenant, "plan").single().s("price").toDouble() == 800.0 }
        detail.titleRight()
        detail.popupClick(R.id.tvDelete)
        // Deleting needs a second click on the confirm view of the next popup.
        detail.popupClick(R.id.tv_confirm)
        waitFor { Backend.server.records(user.tenant, "plan").none { it.id == plan.id } }
    }

    @Test fun `G4 a receipt recorded against a plan makes it partly received`() {
        val user = signIn()
        val api = Api(user)
        val plan = api.plans(api.contract("G4合同").id, "1000").single()
        val detail = user.openPlan(plan.s("code"))
        detail.waitForText("未收款")
        detail.titleRight()
        detail.popupClick(R.id.tvAdd)
        val order = next<GeneralRepaymentOrderCreateActivity>()
        // Saving waits until the form has filled in the account field by itself.
        waitFor { order.findViewById<TextView>(R.id.tvAccount).text.isNotEmpty() }
        order.type(R.id.etPrice, "400")
        order.titleRight()
        val receipt = waitFor { Backend.server.records(user.tenant, "receipt").singleOrNull() }
        // The typed 400 is stored with two decimals.
        assertEquals("400.00", receipt.s("price"))
        // The receipt carries one write-off line, and that line points back at the plan by its id.
        assertEquals(plan.id, receipt.getAsJsonArray("receiptPlans").single().asJsonObject.s("repayPlanId"))
        detail.waitForText("部分收款")
    }

    @Test fun `G4 a receipt's amount keeps two decimals and is capped at what the plan has left`() {
        val user = signIn()
        val api = Api(user)
        val plan = api.plans(api.contract("G4R合同").id, "1000").single()
        // 700 of the plan's 1000 is already received, leaving 300.
        api.receipt(plan, "700")
        val detail = user.openPlan(plan.s("code"))
        detail.waitForText("部分收款")
        detail.titleRight()
        detail.popupClick(R.id.tvAdd)
        val order = next<GeneralRepaymentOrderCreateActivity>()
        order.type(R.id.etPrice, "120.45")
        // append goes through the field's own input handling: a third decimal is rejected and the
        // text stays 120.45.
        order.findViewById<android.widget.EditText>(R.id.etPrice).append("6")
        assertEquals("120.45", order.findViewById<TextView>(R.id.etPrice).text.toString())
        order.type(R.id.etPrice, "450.5")
        // 450.5 is more than the 300 left, so leaving the field caps it to 300.00.
        assertEquals("300.00", order.findViewById<TextView>(R.id.etPrice).text.toString())
    }
}
