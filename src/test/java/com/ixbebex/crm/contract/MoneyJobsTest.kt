/*
 * Tests receipts from list to approval. Receipts and their plans are seeded through Api, and the
 * screens are driven to create, submit, approve, reject or red-reverse them. Each test then checks
 * the receipt record, plus the plan status and the contract's received sum that the Api reports.
 */
package com.ixbebex.crm.contract

import android.widget.EditText
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.*
import com.ixbebex.crm.ui.marketing.money.AddReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class MoneyJobsTest {

    /**
     * Opens a receipt's detail from the list by code and waits until the code shows.
     */
    private fun SignedIn.openReceipt(code: String): ReceivableOrderDetailActivity {
        crmTile("回款单")
        next<ReceivableOrderActivity>().clickText(code)
        return next<ReceivableOrderDetailActivity>().also { it.waitForText(code) }
    }

    /** Opens the "more" menu and picks [item], reopening it until the reloaded detail offers that item. */
    private fun ReceivableOrderDetailActivity.menu(item: String) {
        val more = findViewById<android.view.View>(R.id.titleBarRightImg)
        // Each try opens the menu, lets it settle, and closes it again when the item is missing,
        // so the next try reopens a menu built from the reloaded detail.
        waitFor {
            more.performClick()
            idle(200)
            texts.contains(item).also { if (!it) more.performClick() }
        }
        clickLast(item)
    }

    /**
     * first throws if the tenant has no receipt with this id.
     */
    private fun receipt(user: SignedIn, id: String) = Backend.server.records(user.tenant, "receipt").first { it.id == id }

    @Test fun `H1 the tenant's receipts show in the list`() {
        val user = signIn()
        val api = Api(user)
        val receipt = api.receipt(api.plans(api.contract("H1合同").id, "1000").single(), "250")
        user.crmTile("回款单")
        val list = next<ReceivableOrderActivity>()
        list.waitForText(receipt.s("code"))
        list.waitForText("关联合同：H1合同")
    }

    @Test fun `H2 a receipt from the contract detail is written off against the contract's plans`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("H2合同")
        val plans = api.plans(contract.id, "500", "500")
        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvCreateReceiptOrder)
        val form = next<AddReceivableOrderActivity>()
        // The form starts at the contract's open amount: 1000.00 over two plans of 500.
        waitFor { form.findViewById<EditText>(R.id.editReceivableMoney).text.toString() == "1000.00" }
        form.findViewById<EditText>(R.id.editReceivableMoney).setText("600")
        // Submitting waits until an account has been filled in.
        waitFor { form.findViewById<TextView>(R.id.tvAccount).text.isNotEmpty() }
        form.findViewById<android.view.View>(R.id.titleBarRightTxt).performClick()
        val receipt = waitFor { Backend.server.records(user.tenant, "receipt").singleOrNull() }
        assertEquals("600.00", receipt.s("price"))
        assertEquals(600.0, receipt.getAsJsonArray("receiptPlans").sumOf { it.asJsonObject.s("repayPrice").toDouble() }, 0.001)
        // 600 written off across plans of 500 and 500 clears one plan (REPAY) and leaves 100 on
        // the other (PART_REPAY). The plans' order is not checked, hence the set.
        assertEquals(setOf("REPAY", "PART_REPAY"), plans.map { api.planView(it.id).s("status") }.toSet())
    }

    @Test fun `H2 a receipt's amount above what the contract has left, or of zero, is refused, and keeps at most two decimals`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("H2R合同")
        api.receipt(api.plans(contract.id, "1000").single(), "800")
        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvCreateReceiptOrder)
        val form = next<AddReceivableOrderActivity>()
        val money = form.findViewById<EditText>(R.id.editReceivableMoney)
        // 800 of 1000 already received leaves 200.00 as the most this receipt may take.
        waitFor { money.text.toString() == "200.00" }
        // 250 is over the limit, so the field is put back to 200.00 and a toast explains why.
        money.setText("250")
        assertEquals("200.00", money.text.toString())
        assertEquals("回款金额不能大于最大可添加金额", ShadowToast.getTextOfLatestToast())
        money.setText("3.4")
        // Appending to 3.4 gives 3.456, which is cut to 3.45. A further digit is dropped once two
        // decimals are present.
        money.append("56")
        assertEquals("3.45", money.text.toString())
        money.append("7")
        assertEquals("3.45", money.text.toString())
        money.setText("0")
        form.findViewById<android.view.View>(R.id.titleBarRightTxt).performClick()
        assertEquals("回款金额不能小于等于0", ShadowToast.getTextOfLatestToast())
        // Only the receipt made through the API exists, so the zero amount saved nothing.
        assertEquals(1, Backend.server.records(user.tenant, "receipt").size)
    }

    @Test fun `H3 a receipt submitted and approved marks its plan received and adds to the contract's received sum`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("H3合同")
        val plan = api.plans(contract.id, "1000").single()
        val receipt = api.receipt(plan, "1000")
        val detail = user.openReceipt(receipt.s("code"))
        detail.menu("提交")
        waitFor { receipt(user, receipt.id).s("status") == "SUBMIT" }
        // The approve item is sought only after the record reads SUBMIT, and menu() reopens the
        // menu until the reloaded detail offers it.
        detail.menu("审核通过")
        waitFor { receipt(user, receipt.id).s("status") == "PASS" }
        assertEquals("REPAY", api.planView(plan.id).s("status"))
        // An approved 1000 on a 1000 plan marks the plan REPAY and adds 1000.00 to vefiryPrice.
        assertEquals("1000.00", api.contractView(contract.id).s("vefiryPrice"))
    }

    @Test fun `H3 a rejected receipt leaves its plan unreceived`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("H3R合同")
        val plan = api.plans(contract.id, "1000").single()
        val receipt = api.receipt(plan, "400")
        val detail = user.openReceipt(receipt.s("code"))
        detail.menu("提交")
        waitFor { receipt(user, receipt.id).s("status") == "SUBMIT" }
        detail.menu("驳回")
        waitFor { receipt(user, receipt.id).s("status") == "REFUSE" }
        // A rejected 400 counts for nothing: the plan stays UNREPAY and vefiryPrice stays 0.00.
        assertEquals("UNREPAY", api.planView(plan.id).s("status"))
        assertEquals("0.00", api.contractView(contract.id).s("vefiryPrice"))
    }

    @Test fun `H2 a red-reverse receipt of an approved one offsets its plan and the contract's received sum`() {
        val user = signIn()
        val api = Api(user)
        val contract = api.contract("H2红合同")
        val plan = api.plans(contract.id, "1000").single()
        val receipt = api.receipt(plan, "1000")
        // Submitting and approving go through the API, so the detail opens on an already approved
        // receipt, the case this test is about.
        api.post("crm/sales/receipt/submit", json("id" to receipt.id))
        api.post("crm/sales/receipt/audit", json("id" to receipt.id, "audit" to "PASS"))
        val detail = user.openReceipt(receipt.s("code"))
        detail.menu("红冲")
        val red = next<AddReceivableOrderActivity>()
        val money = red.findViewById<EditText>(R.id.editReceivableMoney)
        // The red form starts at the whole approved 1000.00.
        assertEquals("1000.00", money.text.toString())
        money.setText("300")
        waitFor { red.findViewById<TextView>(R.id.tvAccount).text.isNotEmpty() }
        red.findViewById<android.view.View>(R.id.titleBarRightTxt).performClick()
        val reverse = waitFor { Backend.server.records(user.tenant, "receipt").firstOrNull { it.s("type") == "REVERSE" } }
        assertEquals("-300.00", reverse.s("price"))
        assertEquals(receipt.id, reverse.s("verifyReceiptId"))
        assertEquals("PART_REPAY", api.planView(plan.id).s("status"))
        // Reversing 300 of 1000 takes the plan back to PART_REPAY and vefiryPrice to 1000 minus
        // 300, which is 700.00. The reversal is a REVERSE record of -300.00, linked by
        // verifyReceiptId.
        assertEquals("700.00", api.contractView(contract.id).s("vefiryPrice"))
    }
}
