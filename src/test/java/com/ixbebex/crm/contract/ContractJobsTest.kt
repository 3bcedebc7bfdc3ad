/*
 * Drives the contract screens end to end. Each test signs in and seeds customers, products or
 * contracts through Api. It then walks the forms by clicking views and finishing child screens
 * with resultFrom, and checks the records kept by Backend.server and the amounts the app computes.
 */
package com.ixbebex.crm.contract

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.*
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.contract.ContractSearchActivity
import com.ixbebex.crm.ui.marketing.contract.ProductEditorActivity
import com.ixbebex.crm.ui.marketing.contract.ProductSelectActivity
import com.ixbebex.crm.ui.marketing.contract.ReceiptPlanCreateBatchActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity
import com.ixbebex.crm.ui.marketing.sale.SelectContactsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class ContractJobsTest {

    /**
     * Opens the customer picker, ticks the named customer, confirms with the title bar's right
     * button and hands the picker's result back to this form.
     */
    private fun ContractAddActivity.pickCustomer(name: String) {
        findViewById<View>(R.id.tvCustomer).performClick()
        val customers = next<AssociatedCustomersActivity>()
        customers.clickText(name)
        customers.titleRight()
        resultFrom(customers)
    }

    /**
     * Results travel back in nesting order: the editor's result goes to the product list first,
     * then the list's result goes to the form. A null count leaves the editor's own quantity.
     */
    private fun ContractAddActivity.addProduct(name: String, count: String? = null) {
        findViewById<View>(R.id.tvAddProduct).performClick()
        val select = nextMarshalled<ProductSelectActivity>()
        select.clickText(name)
        select.findViewById<View>(R.id.tvConfirm).performClick()
        val editor = nextMarshalled<ProductEditorActivity>()
        count?.let { editor.type(R.id.etNumber, it) }
        editor.titleRight()
        select.resultFrom(editor)
        resultFrom(select)
    }

    /**
     * Reaches a blank contract form from the tile, through the list's add button.
     */
    private fun SignedIn.newContract(): ContractAddActivity {
        crmTile("合同订单")
        next<ContractOrderActivity>().findViewById<View>(R.id.imgAdd).performClick()
        return next()
    }

    @Test fun `F1 the tenant's contracts show in the list and a keyword search finds one`() {
        val user = signIn()
        val api = Api(user)
        api.contract("F1甲合同"); api.contract("F1乙合同")
        user.crmTile("合同订单")
        val list = next<ContractOrderActivity>()
        list.waitForText("F1甲合同"); list.waitForText("F1乙合同")
        list.findViewById<View>(R.id.imgSearch).performClick()
        val search = next<ContractSearchActivity>()
        search.findViewById<EditText>(R.id.etInput).setText("乙")
        search.findViewById<View>(R.id.tvSearch).performClick()
        search.waitForText("F1乙合同")
        // Searching 乙 must narrow the list, so the other contract may not appear among the
        // results.
        assertFalse(search.texts.any { it.contains("F1甲合同") })
    }

    @Test fun `F2 a contract with a product and a plan split in two is saved`() {
        val user = signIn()
        val api = Api(user)
        api.customer("F2客户")
        api.post("crm/sales/goods/add", json("name" to "F2产品", "price" to "500", "cost" to "100"))
        val form = user.newContract()

        form.pickCustomer("F2客户")
        form.addProduct("F2产品", "2")
        // 500 per unit times 2 units gives the 1000.00 amount.
        assertEquals("1000.00", form.findViewById<TextView>(R.id.tvContractAmount).text.toString())

        form.findViewById<View>(R.id.tvAddReceiptPlanBatch).performClick()
        val batch = next<ReceiptPlanCreateBatchActivity>()
        // Two periods split the 1000.00 into the two plans of 500 checked below.
        batch.type(R.id.etReceiptPeriodsNumber, "2")
        batch.titleRight()
        form.resultFrom(batch)

        form.titleRight()
        form.clickLast("保存")
        // The saved contract's name field holds the picked customer's name.
        val contract = waitFor { Backend.server.records(user.tenant, "contract").firstOrNull { it.s("name") == "F2客户" } }
        val goods = contract.getAsJsonArray("contractGoodsForms").single().asJsonObject
        assertEquals("2", goods.s("goodsCount"))
        // takeIf returns null until both plans exist, so the wait also covers plans saved after
        // the contract.
        val plans = waitFor { Backend.server.records(user.tenant, "plan").filter { it.s("contractId") == contract.id }.takeIf { it.size == 2 } }
        assertEquals(listOf(500.0, 500.0), plans.map { it.s("price").toDouble() })
        assertEquals("1000.00", api.contractView(contract.id).s("price"))
    }

    @Test fun `F3 F2 a contract's detail shows its code, amount and products, and its edit form the lines' total`() {
        val user = signIn()
        // 3 units at a sell price of 280 give 840.00, not the 900.00 the list price of 300 would
        // give, so the detail and the form use the sell price.
        val contract = Api(user).contract("F3合同", price = "300", count = 3, sellPrice = "280")
        val detail = user.openContract(contract)
        detail.waitForText(contract.s("code"))
        detail.waitForText("840.00")
        detail.findViewById<View>(R.id.rlProduct).performClick()
        detail.waitForText("F3合同产品")
        detail.titleRight()
        detail.popupClick(R.id.tvEditor)
        next<ContractAddActivity>().waitForText("产品合计：840.00")
    }

    @Test fun `F2 amounts - discount, other fee and coupon make the contract amount, fees keep two decimals, a coupon above the amount is refused`() {
        val user = signIn()
        val api = Api(user)
        api.post("crm/sales/goods/add", json("name" to "F2R产品", "price" to "1000", "cost" to "100"))
        val form = user.newContract()
        form.addProduct("F2R产品")

        // Worked through: 1000 at discount 85 is 850, plus an other fee of 20 is 870, minus a
        // coupon of 50 is 820.00.
        form.type(R.id.etDiscount, "85")
        form.type(R.id.etOtherFee, "20.456")
        // A third decimal is cut off, not rounded: 20.456 becomes 20.45.
        assertEquals("20.45", form.findViewById<EditText>(R.id.etOtherFee).text.toString())
        form.type(R.id.etOtherFee, "20")
        form.type(R.id.etCoupon, "50")
        assertEquals("820.00", form.findViewById<TextView>(R.id.tvContractAmount).text.toString())
        // A coupon above the amount is rejected by clearing the field and showing a toast.
        form.type(R.id.etCoupon, "5000")
        assertEquals("", form.findViewById<EditText>(R.id.etCoupon).text.toString())
        assertEquals("优惠金额不能大于合同金额", ShadowToast.getTextOfLatestToast())
    }

    @Test fun `F2 save and create a repayment plan opens the plan screen on the new contract`() {
        val user = signIn()
        val api = Api(user)
        api.customer("F2P客户")
        api.post("crm/sales/goods/add", json("name" to "F2P产品", "price" to "1000", "cost" to "100"))
        val form = user.newContract()
        form.pickCustomer("F2P客户")
        form.addProduct("F2P产品")
        form.titleRight()
        form.clickLast("保存并创建回款计划")
        val plans = next<RepaymentPlanCreateMainActivity>()
        val contract = waitFor { Backend.server.records(user.tenant, "contract").singleOrNull() }
        // The plan screen opens for the contract just saved, which it receives as the CONTRACT_ID
        // extra.
        assertEquals(contract.id, plans.intent.getStringExtra("CONTRACT_ID"))
        waitFor { plans.findViewById<TextView>(R.id.tvAvailablePrice).hint?.contains("1000.00") }
        assertEquals("F2P客户", plans.findViewById<TextView>(R.id.tvContractName).text.toString())
    }

    @Test fun `F2 a coupon is checked against the amount before coupons and kept on editing, and another customer clears the contact`() {
        val user = signIn()
        val api = Api(user)
        val first = api.customer("F2Q甲客户")
        api.customer("F2Q乙客户")
        api.post("crm/cs/contacts/add", json("name" to "F2Q联系人", "customerId" to first, "phone" to "13800000001"))
        api.post("crm/sales/goods/add", json("name" to "F2Q产品", "price" to "1000", "cost" to "100"))
        val form = user.newContract()
        form.pickCustomer("F2Q甲客户")
        form.findViewById<View>(R.id.tvContact).performClick()
        val contacts = next<SelectContactsActivity>()
        contacts.clickText("F2Q联系人")
        form.resultFrom(contacts)
        assertEquals("F2Q联系人", form.findViewById<TextView>(R.id.tvContact).text.toString())
        // Picking another customer empties the contact chosen for the first one.
        form.pickCustomer("F2Q乙客户")
        assertEquals("", form.findViewById<TextView>(R.id.tvContact).text.toString())

        form.addProduct("F2Q产品")
        // 950 is accepted after a coupon of 100 even though 1000 minus 100 leaves 900, so the
        // check uses the amount before coupons. The amount becomes 1000 minus 950, which is 50.00.
        form.type(R.id.etCoupon, "100")
        form.type(R.id.etCoupon, "950")
        assertEquals("950", form.findViewById<EditText>(R.id.etCoupon).text.toString())
        assertEquals("50.00", form.findViewById<TextView>(R.id.tvContractAmount).text.toString())
        form.titleRight()
        form.clickLast("保存")
        val contract = waitFor { Backend.server.records(user.tenant, "contract").singleOrNull() }

        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvEditor)
        val edit = next<ContractAddActivity>()
        // Waiting for the product total shows the edit form has loaded the contract before its
        // coupon field is read.
        edit.waitForText("产品合计：1000.00")
        assertEquals("950", edit.findViewById<EditText>(R.id.etCoupon).text.toString())
        edit.titleRight()
        edit.clickLast("保存")
        waitFor { edit.isFinishing }
        // The coupon is saved as discountPrice and survives the edit unchanged.
        assertEquals("950", Backend.server.records(user.tenant, "contract").single().s("discountPrice"))
        assertEquals("50.00", api.contractView(contract.id).s("price"))
    }
}
