/*
 * Drives the add-customer form, the customer list and the follow-up writer, and checks the rules
 * that refuse or narrow input. A customer needs both a name and a contact. Each duplicate check
 * opens a detail screen only when a match exists. The type filter hides the other type, and a
 * follow-up with no type is never stored. Each test signs in and seeds customers with newCustomer.
 * It then taps views by id and reads the tenant's records on Backend.server to prove what was or
 * was not saved.
 */
package com.ixbebex.crm.customer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.customer.AddCustomerActivity
import com.ixbebex.crm.ui.marketing.customer.CheckCustomerNameDetailActivity
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the customer and follow-up jobs rest on: required fields, duplicate checks, filters. */
@RunWith(CrmTestRunner::class)
class CustomerRulesTest {

    /**
     * Reaches the manual-create form from the customer list. The add icon opens a popup, so the
     * manual-create row is looked up in the application's latest popup window, not in the list.
     * next() then returns the activity that this click started.
     */
    private fun com.ixbebex.crm.testing.SignedIn.addForm(): AddCustomerActivity {
        val list = customerList()
        list.findViewById<View>(R.id.imgAdd).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.llManualCreate).performClick()
        return next()
    }

    /**
     * The contact EditText sits inside the contacts RecyclerView, so it is found by searching that
     * list; findViewById returns the first match, which is the first contact row.
     */
    private fun AddCustomerActivity.contact() = findViewById<RecyclerView>(R.id.ctRecyclerView).findViewById<android.widget.EditText>(R.id.etContactType)

    @Test
    fun `C3 a customer without a name or without a contact is not saved`() {
        val user = signIn()
        val form = user.addForm()
        // First attempt has a contact but no name, and the save click must be refused.
        form.type(form.contact(), "13900001111")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        idle(500)
        // Second attempt clears the contact and sets a name, so each required field is missing
        // once before the single check below.
        form.type(form.contact(), "")
        form.type(form.field(R.id.editCustomerName), "无联系方式")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        idle(500)
        // Neither click may have stored a customer, and the form must still be open after both.
        assertTrue(Backend.server.records(user.tenant, "customer").isEmpty())
        assertFalse(form.isFinishing)
    }

    @Test
    fun `C3 the form's duplicate checks find a customer of that name or that phone, and none for a new name`() {
        val user = signIn()
        // Seeds the customer that both the name check and the phone check must find.
        user.newCustomer("老客户", "13955550000")
        val form = user.addForm()
        form.type(form.field(R.id.editCustomerName), "老客户")
        // The name check sits in the form header and opens the list of customers that share the
        // typed name.
        form.findViewById<View>(R.id.tv_check_customer_name).performClick()
        next<CheckCustomerNameDetailActivity>().waitForText("老客户")

        form.type(form.contact(), "13955550000")
        // The phone check sits on the contact row inside the RecyclerView, hence the nested lookup
        // through the list.
        form.findViewById<RecyclerView>(R.id.ctRecyclerView).findViewById<View>(R.id.checkName).performClick()
        next<CheckCustomerNameDetailActivity>().waitForText("老客户")

        form.type(form.field(R.id.editCustomerName), "全新客户")
        form.findViewById<View>(R.id.tv_check_customer_name).performClick()
        // A name no record carries must start no screen; the one-second idle gives any started
        // activity time to be recorded before nextStartedActivity is read.
        idle(1000)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `C1 the type filter shows only customers of the picked type`() {
        val user = signIn()
        user.newCustomer("个人甲")
        // One default-type customer and one COMPANY customer, so the filter has something to hide.
        user.newCustomer("企业乙", type = "COMPANY")
        val list = user.customerList()
        // Both names must show before filtering, so their later absence comes from the filter and
        // not from a list still loading.
        list.waitForText("企业乙")
        list.waitForText("个人甲")
        list.findViewById<View>(R.id.linearAllType).performClick()
        list.clickText("企业客户")
        // Waits until no shown text contains the other customer's name, since the filtered list
        // reloads asynchronously.
        waitFor { list.texts.none { it.contains("个人甲") } }
        list.waitForText("企业乙")
    }

    @Test
    fun `J2 a follow-up without a type is not published`() {
        val user = signIn()
        user.newCustomer("无类型")
        val (_, detail) = user.openCustomer("无类型")
        detail.findViewById<View>(R.id.tvWriteFollowUp).performClick()
        val write = next<TrendsWriteFollowUpCreateOrEditActivity>()
        write.field(R.id.etFollowUpContent).setText("没有选跟进方式")
        // With content but no follow-up type the publish button is disabled; the click below
        // checks that tapping it anyway still stores nothing.
        assertFalse(write.findViewById<View>(R.id.titleBarRightLayout).isEnabled)
        write.findViewById<View>(R.id.titleBarRightLayout).performClick()
        idle(1000)
        // Counts stored trends carrying this content; the safe calls treat a record without
        // content as no match, and the count must be 0.
        assertEquals(0, Backend.server.records(user.tenant, "trend").count { it.get("content")?.asString?.contains("没有选跟进方式") == true })
        assertFalse(write.isFinishing)
    }
}
