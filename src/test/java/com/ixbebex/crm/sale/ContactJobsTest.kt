/*
 * Tests the contact jobs: listing, searching, creating from a customer's detail or from the list,
 * editing, viewing and deleting contacts, and the refusals on bad input. Customers and contacts
 * are seeded with SaleTestApi, whose customer call returns the id a contact is created under.
 * contactList opens the list from the CRM tab. Each test then drives the screens and checks
 * Backend.server's contact records.
 */
package com.ixbebex.crm.sale

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactCreateActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactDetailActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactListActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactSearchActivity
import com.ixbebex.crm.ui.marketing.sale.AddSaleChangeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class ContactJobsTest {

    /**
     * Opens the contacts list from the CRM tab; next() returns it through the declared type.
     */
    private fun contactList(user: com.ixbebex.crm.testing.SignedIn): CContactListActivity {
        user.main.clickText("CRM")
        user.main.clickText("联系人")
        return next()
    }

    @Test
    fun `D1 the contacts list shows a customer's contact and deletes it`() {
        val user = signIn()
        SaleTestApi.contact("李四", SaleTestApi.customer("甲公司"))
        val list = contactList(user)
        list.waitForText("李四")
        // A list row shows the contact's customer next to the contact's name.
        assertTrue(list.texts.contains("甲公司"))
        list.findViewById<View>(R.id.imgItemMore).performClick()
        list.clickLast("删除")
        waitFor { Backend.server.records(user.tenant, "contact").isEmpty() }
        // The delete must remove the record and the row from the list already open.
        waitFor { "李四" !in list.texts }
    }

    @Test
    fun `D2 a contact created from the customer detail shows on the customer`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("乙公司")
        val detail = customerDetailMore(customerId, "乙公司", "新建联系人")
        val form = next<CContactCreateActivity>()
        // The form opened from a customer arrives with that customer filled in.
        assertEquals("乙公司", form.findViewById<TextView>(R.id.tvCustomer).text.toString())
        form.findViewById<EditText>(R.id.etContactName).setText("王五")
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("13912345678")
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "contact").firstOrNull() }
        // The contact is stored under the customer it was created from.
        assertEquals(customerId, stored.get("customerId").asString)
        detail.clickLast("联系人") { detail.findViewById(R.id.selectRecycle) }
        next<CContactListActivity>().waitForText("王五")
    }

    @Test
    fun `D3 the contact detail shows the contact and starts a chance for its customer`() {
        val user = signIn()
        SaleTestApi.contact("赵六", SaleTestApi.customer("丙公司"))
        val list = contactList(user)
        list.clickText("赵六")
        val detail = next<CContactDetailActivity>()
        detail.waitForText("赵六")
        detail.waitForText("丙公司")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickLast("创建销售机会")
        val form = next<AddSaleChangeActivity>()
        assertEquals("丙公司", form.findViewById<TextView>(R.id.tvRelationCustomer).text.toString())
    }

    @Test
    fun `D3 a contact deleted before its detail loads refuses a follow-up`() {
        val user = signIn()
        SaleTestApi.contact("褚四", SaleTestApi.customer("辛公司"))
        val list = contactList(user)
        list.waitForText("褚四")
        // The contact is deleted after the list shows it but before its detail opens, so the
        // detail loads nothing.
        SaleTestApi.post("crm/cs/contacts/delete?id=" + Backend.server.records(user.tenant, "contact").single().get("id").asString, JsonObject())
        list.clickText("褚四")
        val detail = next<CContactDetailActivity>()
        idle(1000)
        detail.findViewById<View>(R.id.tvWriteFollowUp).performClick()
        // With no contact loaded there is no customer id, so the follow-up is refused with a
        // toast.
        assertEquals("客户ID不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `D2 save needs a customer and a valid mobile, and the customer picker fills customer and leader`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("丁公司")
        val list = contactList(user)
        list.findViewById<View>(R.id.imgAdd).performClick()
        val form = next<CContactCreateActivity>()
        form.findViewById<EditText>(R.id.etContactName).setText("孙八")
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("123")
        // Name and phone are set but no customer is picked, so save stays disabled.
        assertFalse(form.findViewById<View>(R.id.titleBarRightLayout).isEnabled)
        form.findViewById<View>(R.id.tvCustomer).performClick()
        val picker = next<AssociatedCustomersActivity>()
        picker.clickText("丁公司")
        picker.findViewById<View>(R.id.titleBarRightLayout).performClick()
        form.returnFrom(picker)
        assertEquals("丁公司", form.findViewById<TextView>(R.id.tvCustomer).text.toString())
        // The picker fills both the customer and its leader, the signed-in user who created that
        // customer.
        assertEquals("张三", form.findViewById<TextView>(R.id.tvPrincipal).text.toString())
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // Once a customer is set save is enabled, and the three-digit phone is now refused by a
        // toast instead.
        assertEquals("手机号格式有误，请重新输入", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("13912345678")
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "contact").firstOrNull() }
        assertEquals(customerId, stored.get("customerId").asString)
        // The valid phone is stored with the picked customer.
        assertEquals("13912345678", stored.get("phone").asString)
    }

    @Test
    fun `D1 search finds a contact by name, and only that one`() {
        val user = signIn()
        val customerId = SaleTestApi.customer("戊公司")
        SaleTestApi.contact("周九", customerId)
        SaleTestApi.contact("吴十", customerId)
        val list = contactList(user)
        list.findViewById<View>(R.id.imgSearch).performClick()
        val search = next<CContactSearchActivity>()
        // A one-character query that only the first contact's name contains.
        search.findViewById<EditText>(R.id.etInput).setText("周")
        search.findViewById<View>(R.id.tvSearch).performClick()
        search.waitForText("周九")
        assertFalse(search.texts.contains("吴十"))
    }

    @Test
    fun `D2 editing a contact from the list stores the change`() {
        val user = signIn()
        SaleTestApi.contact("郑一", SaleTestApi.customer("己公司"))
        val list = contactList(user)
        list.waitForText("郑一")
        list.findViewById<View>(R.id.imgItemMore).performClick()
        list.clickLast("编辑")
        val form = next<CContactCreateActivity>()
        // Waits for the form to load the stored contact first, so the load cannot overwrite the
        // new name.
        waitFor { form.findViewById<EditText>(R.id.etPhoneNumber).text.isNotEmpty() }
        form.findViewById<EditText>(R.id.etContactName).setText("郑二")
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // Editing updates the single record instead of adding a second one.
        waitFor { Backend.server.records(user.tenant, "contact").single().get("name").asString == "郑二" }
        list.waitForText("郑二")
    }

    @Test
    fun `D3 deleting a contact from its detail closes it and the list drops it`() {
        val user = signIn()
        SaleTestApi.contact("冯三", SaleTestApi.customer("庚公司"))
        val list = contactList(user)
        list.clickText("冯三")
        val detail = next<CContactDetailActivity>()
        detail.waitForText("冯三")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickLast("删除")
        waitFor { Backend.server.records(user.tenant, "contact").isEmpty() }
        waitFor { detail.isFinishing }
        // After the detail closes, the list opened before it must drop the row.
        waitFor { "冯三" !in list.texts }
    }
}
