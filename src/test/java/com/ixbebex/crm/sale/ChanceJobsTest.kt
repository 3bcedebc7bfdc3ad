/*
 * Robolectric tests of sales chances, stored as "chance" records. They cover the list and its
 * phase filter, creation from the list and from a customer, the detail and its menu, advancing to
 * open, won and lost stages, editing and changing the leader. Records are set up through
 * SaleTestApi and the test backend, and screens are opened from the CRM tab through chanceList and
 * chanceDetail. Each step's effect is read back from the stored chance by its id. Child screens
 * that return results, such as the customer, product and people pickers, are handed back to their
 * caller with returnFrom, innermost first, before the caller acts again.
 */
package com.ixbebex.crm.sale

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.toastUtilsReady
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import com.ixbebex.crm.ui.marketing.customer.SelectSuperiorCustomerActivity
import com.ixbebex.crm.ui.marketing.sale.AddSaleChangeActivity
import com.ixbebex.crm.ui.marketing.sale.AddSaleProductActivity
import com.ixbebex.crm.ui.marketing.sale.AdvanceStageActivity
import com.ixbebex.crm.ui.marketing.sale.LostOrderActivity
import com.ixbebex.crm.ui.marketing.sale.SaleChangeDetailActivity
import com.ixbebex.crm.ui.marketing.sale.SalesOpportunitiesActivity
import com.ixbebex.crm.ui.marketing.sale.SetSaleProductActivity
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class ChanceJobsTest {

    /**
     * The CRM tab has to be opened first so that its "销售机会" entry can be clicked, and next() then
     * gives the list that click started.
     */
    private fun chanceList(user: SignedIn): SalesOpportunitiesActivity {
        user.main.clickText("CRM")
        user.main.clickText("销售机会")
        return next()
    }

    /**
     * Reads the current stored state on each call, and throws NoSuchElementException if the tenant
     * has no chance with that id.
     */
    private fun stored(user: SignedIn, id: String) = Backend.server.records(user.tenant, "chance").first { it.get("id").asString == id }

    /** From the CRM tab: the chances list, then the chance's row. */
    private fun chanceDetail(user: SignedIn, id: String): SaleChangeDetailActivity {
        val list = chanceList(user)
        // Rows are found by the "编号:" label followed by the stored code, not by the chance's name.
        list.clickText("编号:" + stored(user, id).get("code").asString)
        return next()
    }

    @Test
    fun `E1 the chances list shows the chances of the tenant`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("甲公司")
        SaleTestApi.chance("甲项目", customerId)
        // The third argument sets the sale phase, "2" here; the phase-filter and won tests rely on
        // the same phase ids.
        SaleTestApi.chance("乙项目", customerId, "2")
        val list = chanceList(user)
        list.waitForText("甲项目")
        list.waitForText("乙项目")
    }

    @Test
    fun `E2 a chance created from the customer detail shows on the customer`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("乙公司")
        val detail = customerDetailMore(customerId, "乙公司", "新建销售机会")
        val form = next<AddSaleChangeActivity>()
        assertEquals("乙公司", form.findViewById<TextView>(R.id.tvRelationCustomer).text.toString())
        form.findViewById<EditText>(R.id.editChangeName).setText("丙项目")
        form.findViewById<EditText>(R.id.editMoney).setText("5000")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "chance").firstOrNull() }
        assertEquals(customerId, stored.get("customerId").asString)
        // The last "销售机会" text inside the detail's selectRecycle opens the customer's chances
        // list, where the new chance is then found by its code.
        detail.clickLast("销售机会") { detail.findViewById(R.id.selectRecycle) }
        val list = next<SalesOpportunitiesActivity>()
        list.clickText("编号:" + stored.get("code").asString)
        // the stage that the form started it at
        next<SaleChangeDetailActivity>().waitForText("进行中：需求交流")
    }

    @Test
    fun `E3 the chance detail shows the chance and deletes it`() {
        val user = signIn()
        // Two goods lines are attached, so the product total expected on the "资料" tab is 3 × 480 +
        // 2 × 120 = 1440 + 240 = 1680.00.
        val id = SaleTestApi.chance("丁项目", SaleTestApi.customer("丙公司"), "1", SaleTestApi.goods(3, 480), SaleTestApi.goods(2, 120))
        val detail = chanceDetail(user, id)
        detail.waitForText("丁项目")
        detail.waitForText("客户：丙公司")
        detail.clickText("资料")
        // The money view can be absent until the "资料" tab has been built, which is why its reads
        // are null-safe.
        waitFor { detail.findViewById<TextView>(R.id.tvProductMoney)?.text?.toString() == "1680.00" }
        detail.findViewById<View>(R.id.titleBarRightImg).performClick()
        // Deleting goes through the title-bar menu and then a confirmation, and the detail closes
        // only after the record is gone.
        detail.clickLast("删除")
        detail.clickLast("确认")
        waitFor { Backend.server.records(user.tenant, "chance").isEmpty() }
        waitFor { detail.isFinishing }
    }

    @Test
    fun `E4 a chance advanced to won is stored won and offers its contract`() {
        val user = signIn()
        val id = SaleTestApi.chance("戊项目", SaleTestApi.customer("丁公司"))
        val li = Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        // The leader is moved to a new colleague before the detail opens, so the contract created
        // on winning can be checked for that leader.
        SaleTestApi.post("crm/sales/chance/change/leader/one", JsonObject().apply { addProperty("id", id); addProperty("leaderId", li) })
        val detail = chanceDetail(user, id)
        detail.waitForText("阶段推进")
        detail.findViewById<View>(R.id.advanceStage).performClick()
        val advance = next<AdvanceStageActivity>()
        advance.clickText("赢单")
        advance.findViewById<View>(R.id.titleBarRightTxt).performClick()
        advance.clickLast("确定")
        val contract = next<ContractAddActivity>()
        // Winning opens the contract form with the chance's id, the customer's name and a flag
        // marking it as coming from stage advancement, and the stored phase becomes "5".
        assertTrue(contract.intent.getBooleanExtra("STAGE_ADVANCEMENT", false))
        assertEquals(id, contract.intent.getStringExtra("SALE_CHANGE_ID"))
        assertEquals("丁公司", contract.intent.getStringExtra("CUSTOMER_NAME"))
        waitFor { stored(user, id).get("salePhaseId").asString == "5" }
        // the contract is saved with the chance's leader
        contract.findViewById<View>(R.id.titleBarRightLayout).performClick()
        contract.clickLast("保存")
        assertEquals(li, waitFor { Backend.server.records(user.tenant, "contract").firstOrNull() }.get("leaderId").asString)
    }

    @Test
    fun `E5 a chance marked lost keeps its reason`() {
        val user = signIn()
        val id = SaleTestApi.chance("己项目", SaleTestApi.customer("戊公司"))
        val detail = chanceDetail(user, id)
        detail.waitForText("阶段推进")
        detail.findViewById<View>(R.id.advanceStage).performClick()
        next<AdvanceStageActivity>().clickText("输单")
        val lost = next<LostOrderActivity>()
        // The lost form cannot be saved until a reason is chosen; "价格因素" is stored as reason code
        // PRICE, and the phase becomes "6".
        assertFalse(lost.findViewById<View>(R.id.titleBarRightTxt).isEnabled)
        lost.clickText("价格因素")
        lost.findViewById<EditText>(R.id.editResult).setText("预算砍掉了")
        lost.findViewById<View>(R.id.titleBarRightTxt).performClick()
        lost.clickLast("确定")
        waitFor { stored(user, id).get("salePhaseId").asString == "6" }
        assertEquals("PRICE", stored(user, id).get("loseOrderReasonId").asString)
        waitFor { lost.isFinishing }
        // The detail shows the lost stage; its card shows the reason again, read-only.
        detail.waitForText("输单")
        detail.findViewById<View>(R.id.advanceStage).performClick()
        val again = next<LostOrderActivity>()
        assertEquals("预算砍掉了", again.findViewById<EditText>(R.id.editResult).text.toString())
        assertFalse(again.findViewById<EditText>(R.id.editResult).isEnabled)
    }

    @Test
    fun `E1 the phase filter shows only the chances of the chosen phase, then all again`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("己公司")
        SaleTestApi.chance("庚项目", customerId, "1")
        SaleTestApi.chance("辛项目", customerId, "2")
        val list = chanceList(user)
        list.waitForText("辛项目")
        waitFor { list.phaseLevelList.size > 1 }     // the phases come in their own answer, which may follow the list's
        list.findViewById<View>(R.id.llPhase).performClick()
        // "需求确定" keeps only the phase "2" chance, and "全部阶段" brings back the phase "1" one.
        list.clickLast("需求确定")
        waitFor { "庚项目" !in list.texts }
        assertTrue(list.texts.contains("辛项目"))
        list.findViewById<View>(R.id.llPhase).performClick()
        list.clickLast("全部阶段")
        list.waitForText("庚项目")
    }

    @Test
    fun `E2 save is refused without a customer, and the customer picker fills customer and leader`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("庚公司")
        val list = chanceList(user)
        list.findViewById<View>(R.id.imgAdd).performClick()
        val form = next<AddSaleChangeActivity>()
        form.findViewById<EditText>(R.id.editChangeName).setText("壬项目")
        form.findViewById<EditText>(R.id.editMoney).setText("800")
        // Called before the refused save, so that the toast that save shows can be read back on
        // the next line.
        toastUtilsReady()
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        assertEquals("请选择关联客户", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.relativeRelationCustomer).performClick()
        val picker = next<SelectSuperiorCustomerActivity>()
        picker.clickText("庚公司")
        form.returnFrom(picker)
        // Picking the customer also fills the leader field with the name of that customer's
        // leader.
        assertEquals("张三", form.findViewById<TextView>(R.id.tvChargeName).text.toString())
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "chance").firstOrNull() }
        assertEquals(customerId, stored.get("customerId").asString)
        assertEquals("壬项目", stored.get("name").asString)
    }

    @Test
    fun `E2 a product added to a new chance is stored at quantity 1 and full discount`() {
        val user = signIn()
        SaleTestApi.customer("寅公司")
        SaleTestApi.post("crm/sales/goods/add", JsonObject().apply { addProperty("name", "套装"); addProperty("price", "100") })
        chanceList(user).findViewById<View>(R.id.imgAdd).performClick()
        val form = next<AddSaleChangeActivity>()
        form.findViewById<View>(R.id.tvAddProduct).performClick()
        val products = next<AddSaleProductActivity>()
        products.clickText("套装")
        products.findViewById<View>(R.id.tvEnsure).performClick()
        val lines = next<SetSaleProductActivity>()
        lines.waitForText("套装")
        lines.findViewById<View>(R.id.titleBarRightTxt).performClick()
        // Results are handed back innermost first: the line editor to the product picker, then the
        // product picker to the form.
        products.returnFrom(lines)
        form.returnFrom(products)
        form.findViewById<EditText>(R.id.editChangeName).setText("辰项目")
        form.findViewById<EditText>(R.id.editMoney).setText("100")
        form.findViewById<View>(R.id.relativeRelationCustomer).performClick()
        val picker = next<SelectSuperiorCustomerActivity>()
        picker.clickText("寅公司")
        form.returnFrom(picker)
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        val chance = waitFor { Backend.server.records(user.tenant, "chance").firstOrNull() }
        val goods = chance.getAsJsonArray("chanceGoodsForms").single().asJsonObject
        // A product added this way is stored with amount "1" and rebate "100", the full-discount
        // value, although nothing was set on the line editor.
        assertEquals("1", goods.get("amount").asString)
        assertEquals("100", goods.get("rebate").asString)
    }

    @Test
    fun `E2 editing a lost chance from its detail stores the change, keeps its lost reason, and the detail shows it`() {
        val user = signIn()
        val id = SaleTestApi.chance("癸项目", SaleTestApi.customer("辛公司"))
        SaleTestApi.post("crm/sales/chance/change-phase", JsonObject().apply {
            // The chance is made lost directly through the backend, with reason PRICE and a
            // description, before its detail is opened.
            addProperty("id", id); addProperty("salePhaseId", "6"); addProperty("reason", "PRICE"); addProperty("desc", "预算砍掉了") })
        val detail = chanceDetail(user, id)
        detail.waitForText("癸项目")
        // The edit menu is used only after the detail has loaded its products.
        waitFor { detail.products != null }
        detail.findViewById<View>(R.id.titleBarRightImg).performClick()
        detail.clickLast("编辑")
        val form = next<AddSaleChangeActivity>()
        assertEquals("癸项目", form.findViewById<EditText>(R.id.editChangeName).text.toString())
        form.findViewById<EditText>(R.id.editChangeName).setText("癸项目二期")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        waitFor { stored(user, id).get("name").asString == "癸项目二期" }
        // Saving the edited form must keep the stored lost reason, which reads back as "价格因素".
        assertEquals("价格因素", stored(user, id).get("loseOrderReason").asString)
        detail.waitForText("癸项目二期")
    }

    @Test
    fun `E4 advancing to a later open stage stores it and the detail shows it`() {
        val user = signIn()
        val id = SaleTestApi.chance("子项目", SaleTestApi.customer("壬公司"))
        val detail = chanceDetail(user, id)
        detail.waitForText("阶段推进")
        detail.findViewById<View>(R.id.advanceStage).performClick()
        val advance = next<AdvanceStageActivity>()
        advance.clickText("方案报价")
        advance.findViewById<View>(R.id.titleBarRightTxt).performClick()
        // Choosing "方案报价" and saving stores phase "3" with no confirmation step, unlike winning.
        waitFor { stored(user, id).get("salePhaseId").asString == "3" }
        waitFor { advance.isFinishing }
        detail.waitForText("方案报价")
    }

    @Test
    fun `E4 a won chance's stages can only be viewed`() {
        val user = signIn()
        // Phase "5" is the won phase, so the detail offers "查看" instead of advancing, and both
        // save and the lost-order choice are disabled.
        val id = SaleTestApi.chance("丑项目", SaleTestApi.customer("癸公司"), "5")
        val detail = chanceDetail(user, id)
        detail.waitForText("查看")
        detail.findViewById<View>(R.id.advanceStage).performClick()
        val advance = next<AdvanceStageActivity>()
        advance.waitForText("赢单")
        assertFalse(advance.findViewById<View>(R.id.titleBarRightTxt).isEnabled)
        assertFalse(advance.findViewById<View>(R.id.frameLostOrder).isEnabled)
    }

    @Test
    fun `E3 changing a chance's leader stores the new leader and the detail shows it`() {
        val user = signIn()
        // addColleague returns the new colleague's id, which the stored leaderId must equal after
        // the change.
        val colleague = Backend.server.addColleague(user.tenant, Backend.newPhone(), "钱多多")
        val id = SaleTestApi.chance("寅项目", SaleTestApi.customer("子公司"))
        val detail = chanceDetail(user, id)
        detail.waitForText("寅项目")
        detail.findViewById<View>(R.id.titleBarRightImg).performClick()
        detail.clickLast("变更负责人")
        val picker = next<PeopleAddActivity2>()
        picker.clickText("钱多多")
        picker.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // The people picker's result goes back to the detail, which then saves the leader change.
        detail.returnFrom(picker)
        waitFor { stored(user, id).get("leaderId").asString == colleague }
        detail.waitForText("负责人：钱多多")
    }
}
