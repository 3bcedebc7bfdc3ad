/*
 * Covers the invoice jobs: listing, creating from a contract's detail, red reversal against an
 * issued invoice, and voiding and restoring. Each test drives the screens, then reads the invoice
 * records on Backend.server or the detail the Api returns.
 */
package com.ixbebex.crm.contract

import android.widget.EditText
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.*
import com.ixbebex.crm.ui.marketing.invoice.GeneralInvoiceCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.invoice.InverseInvoiceCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceDetailActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceListActivity
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceRedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class InvoiceJobsTest {

    /**
     * Opens an invoice's detail from the list by its code and waits until the detail shows that
     * code, so callers act on a loaded screen.
     */
    private fun SignedIn.openInvoice(code: String): InvoiceDetailActivity {
        crmTile("发票")
        next<InvoiceListActivity>().clickText(code)
        return next<InvoiceDetailActivity>().also { it.waitForText(code) }
    }

    /**
     * first throws when the tenant has no invoice with this id.
     */
    private fun invoice(user: SignedIn, id: String) = Backend.server.records(user.tenant, "invoice").first { it.id == id }

    @Test fun `I1 the tenant's invoices show in the list`() {
        val user = signIn()
        val api = Api(user)
        val invoice = api.invoice(api.contract("I1合同"), "800")
        user.crmTile("发票")
        val list = next<InvoiceListActivity>()
        list.waitForText(invoice.s("code"))
        // Each list row shows the invoice's code and the name of its contract.
        list.waitForText("I1合同")
    }

    @Test fun `I2 a normal invoice from the contract detail`() {
        val user = signIn()
        val contract = Api(user).contract("I2合同")
        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvCreateInvoice)
        val form = next<GeneralInvoiceCreateOrEditActivity>()
        // The form starts at the contract's full amount, 1000.00, before it is lowered to 800.
        assertEquals("1000.00", form.findViewById<EditText>(R.id.etPrice).text.toString())
        form.findViewById<EditText>(R.id.etPrice).setText("800")
        form.titleRight()
        val invoice = waitFor { Backend.server.records(user.tenant, "invoice").singleOrNull() }
        assertEquals(contract.id, invoice.s("contractId"))
        assertEquals("NORMAL", invoice.s("status"))
        assertEquals(800.0, invoice.s("price").toDouble(), 0.001)
    }

    @Test fun `I2 an invoice of zero is refused`() {
        val user = signIn()
        val contract = Api(user).contract("I2R合同")
        val detail = user.openContract(contract)
        detail.titleRight()
        detail.popupClick(R.id.tvCreateInvoice)
        val form = next<GeneralInvoiceCreateOrEditActivity>()
        form.findViewById<EditText>(R.id.etPrice).setText("0.00")
        toastUtilsReady()
        form.titleRight()
        assertEquals("开票金额不能小于等于0！", ShadowToast.getTextOfLatestToast())
        // Gives any request the refused form might still send time to arrive, so the empty record
        // list proves none was saved.
        idle(300)
        assertEquals(0, Backend.server.records(user.tenant, "invoice").size)
    }

    @Test fun `I3 a red invoice against an issued one, capped by what is left unreversed`() {
        val user = signIn()
        val api = Api(user)
        val invoice = api.invoice(api.contract("I3合同"), "800")
        val detail = user.openInvoice(invoice.s("code"))
        detail.titleRight()
        detail.popupClick(R.id.tvInverse)
        val red = next<InverseInvoiceCreateOrEditActivity>()
        val price = red.findViewById<EditText>(R.id.etInversePrice)
        // The red amount starts at what is left unreversed. 900 exceeds it, so the field is set
        // back to 800.00.
        assertEquals("800.00", price.text.toString())
        price.setText("900")
        assertEquals("800.00", price.text.toString())
        price.setText("300")
        red.titleRight()
        val reverse = waitFor { Backend.server.records(user.tenant, "invoice").firstOrNull { it.s("status") == "REVERSE" } }
        // A reversal is its own record with status REVERSE, a negative price, and a reverseId
        // pointing at the original. 800 minus 300 leaves 500.00 unreversed.
        assertEquals("-300.00", reverse.s("price"))
        assertEquals(invoice.id, reverse.s("reverseId"))
        assertEquals("500.00", api.get("crm/sales/invoice/query/detail", "id" to invoice.id).s("unReversePrice"))
    }

    @Test fun `I4 an invoice voided and restored from its detail`() {
        val user = signIn()
        val api = Api(user)
        val invoice = api.invoice(api.contract("I4合同"), "800")
        val detail = user.openInvoice(invoice.s("code"))
        detail.titleRight()
        detail.popupClick(R.id.tvInvalid)
        // Voiding and restoring each ask for confirmation through tv_confirm before the change
        // takes effect.
        detail.popupClick(R.id.tv_confirm)
        waitFor { invoice(user, invoice.id).s("status") == "INVALID" }
        detail.waitForText("已作废")
        detail.titleRight()
        detail.popupClick(R.id.tvRestore)
        detail.popupClick(R.id.tv_confirm)
        waitFor { invoice(user, invoice.id).s("status") == "NORMAL" }
    }

    @Test fun `I4 an invoice partly red-reversed can no longer be voided`() {
        val user = signIn()
        val api = Api(user)
        val invoice = api.invoice(api.contract("I4R合同"), "800")
        // The reversal is made through the API, so the detail opens on an invoice that is already
        // partly reversed.
        api.post("crm/sales/invoice/reverse", json("id" to invoice.id, "price" to "300", "invoiceDate" to "2026-12-13"))
        val detail = user.openInvoice(invoice.s("code"))
        detail.titleRight()
        // Waiting for tvInverse proves the menu is up, so a hidden tvInvalid reflects the rule and
        // not a menu still opening.
        waitFor { detail.findViewById<android.view.View>(R.id.tvInverse)?.isShown }
        assertFalse(detail.findViewById<android.view.View>(R.id.tvInvalid).isShown)
    }

    @Test fun `I1 the red tab lists the red invoices and not the normal ones`() {
        val user = signIn()
        val api = Api(user)
        val invoice = api.invoice(api.contract("I1R合同"), "800")
        api.post("crm/sales/invoice/reverse", json("id" to invoice.id, "price" to "300", "invoiceDate" to "2026-12-13"))
        val red = Backend.server.records(user.tenant, "invoice").first { it.s("status") == "REVERSE" }
        user.crmTile("发票")
        val list = next<InvoiceListActivity>()
        // Switching to the red tab shows InvoiceRedFragment. Only its own view is searched, so
        // codes in the other tab don't count.
        list.findViewById<android.view.View>(R.id.rBtnRedPunch).performClick()
        val tab = list.supportFragmentManager.fragments.filterIsInstance<InvoiceRedFragment>().single()
        waitFor { tab.view?.texts()?.contains(red.s("code")) }
        assertFalse(tab.requireView().texts().contains(invoice.s("code")))
    }
}
