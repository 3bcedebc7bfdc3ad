/*
 * Robolectric tests of the product pages. Each test signs in, opens the product list from the main
 * screen, and drives the list, the add form, the category picker and the detail by clicking views.
 * It then checks both the test backend's stored "goods" records and the texts the screens show.
 * The helpers above the class chain together: productList opens the list, and createProduct fills
 * the form and calls pickCategory, which hands the picker's result to its caller by hand. Every
 * backend or on-screen check sits inside waitFor, because saves and list reloads finish
 * asynchronously.
 */
package com.ixbebex.crm.product

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.product.AddEditProductActivity
import com.ixbebex.crm.ui.marketing.product.ProductClassifyActivity
import com.ixbebex.crm.ui.marketing.product.ProductDetailActivity
import com.ixbebex.crm.ui.marketing.product.ProductListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Main › CRM › 产品: the product list. */
fun SignedIn.productList(): ProductListActivity {
    // The CRM tab has to be opened first so that its "产品" entry can be clicked, and next() then
    // gives the list activity that click started.
    main.clickText("CRM")
    main.clickText("产品")
    return next()
}

/** Picks [category] in ProductClassifyActivity, which [caller] opened for a result, and hands the result back. */
fun pickCategory(caller: Activity, category: String) {
    val picker = next<ProductClassifyActivity>()
    val rows = picker.findViewById<RecyclerView>(R.id.contentRecyclerView)
    // Only the rows the RecyclerView currently holds as children are searched, so the category
    // must be among the laid-out rows; the block yields null until one matches, and that row is
    // what waitFor returns.
    val row = waitFor {
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvClassifyName).text.toString() == category }
    }
    // The row's select mark is ticked before confirming, and confirming is what leaves the result
    // code and intent that are read below.
    row.findViewById<View>(R.id.imgSelectStatus).performClick()
    picker.findViewById<View>(R.id.tvConfirm).performClick()
    val shadow = shadowOf(picker)
    // Robolectric does not route a finished activity's result to its caller, so the picker's
    // result code and intent are passed to the caller's onActivityResult here, matched through the
    // picker's starting intent.
    shadowOf(caller).receiveResult(picker.intent, shadow.resultCode, shadow.resultIntent)
}

/** Creates a product through the list's "+" and AddEditProductActivity; waits until the list shows it. */
fun SignedIn.createProduct(list: ProductListActivity, name: String, category: String, price: String) {
    list.findViewById<View>(R.id.titleBarRightNextImg).performClick()
    val form = next<AddEditProductActivity>()
    form.findViewById<EditText>(R.id.et_product_name).setText(name)
    form.findViewById<View>(R.id.tv_product_sort).performClick()
    // The form is passed as the caller, so the chosen category lands in the form before the price
    // is typed.
    pickCategory(form, category)
    form.findViewById<EditText>(R.id.et_product_price).setText(price)
    form.findViewById<View>(R.id.titleBarRightLayout).performClick()
    // The three waits run in order: the stored record proves the save reached the backend, the
    // finishing form proves the form took the answer, and only then is the list expected to have
    // reloaded with the new name.
    waitFor { Backend.server.records(tenant, "goods").any { it.get("name").asString == name } }
    waitFor { form.isFinishing }
    list.waitForText(name)
}

@RunWith(CrmTestRunner::class)
class ProductJobsTest {

    @Test
    fun `K2 a product created shows in the product list with its category and price`() {
        val user = signIn()
        val list = user.productList()
        user.createProduct(list, "测温枪K2", "硬件设备", "199.5")
        val stored = Backend.server.records(user.tenant, "goods").single()
        // Picking "硬件设备" stores category id "2", the price string is kept exactly as typed
        // ("199.5"), and the list row shows it with its unit label.
        assertEquals("2", stored.get("goodsCategoryId").asString)
        assertEquals("199.5", stored.get("price").asString)
        list.waitForText("单价：199.5元")
    }

    @Test
    fun `K1 choosing a category shows only that category's products`() {
        val user = signIn()
        val list = user.productList()
        user.createProduct(list, "服务器K1", "硬件设备", "5000")
        user.createProduct(list, "授权K1", "软件产品", "800")
        // The list's category label opens the same picker the form uses, and pickCategory then
        // delivers the choice back to the list instead of to a form.
        list.findViewById<View>(R.id.tvClassifyName).performClick()
        pickCategory(list, "硬件设备")
        // The test first waits for the other category's product to disappear, and only then
        // asserts that the hardware product is present and the label has changed.
        waitFor { list.texts.none { it == "授权K1" } }
        assertTrue(list.texts.contains("服务器K1"))
        assertEquals("硬件设备", list.findViewById<TextView>(R.id.tvClassifyName).text.toString())
    }

    @Test
    fun `K3 a product taken off and put back on the shelf shows among the shelved products of its category`() {
        val user = signIn()
        val list = user.productList()
        user.createProduct(list, "扫码枪K3", "硬件设备", "320")
        list.clickText("扫码枪K3")
        val detail = next<ProductDetailActivity>()
        // A new product starts shelved; the title-bar menu offers "下架" to take it off, and "确定"
        // confirms.
        detail.waitForText("状态：上架")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickText("下架")
        detail.clickText("确定")
        // The stored invalid flag becomes "1" when the product is off the shelf and goes back to
        // "0" when it is put back; the detail's status label follows each change.
        waitFor { Backend.server.records(user.tenant, "goods").single().get("invalid").asString == "1" }
        detail.waitForText("状态：下架")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickText("上架")
        detail.clickText("确定")
        waitFor { Backend.server.records(user.tenant, "goods").single().get("invalid").asString == "0" }
        detail.waitForText("状态：上架")
        // The state filter is switched to shelved and then the category is narrowed, so the
        // product shows only if both filters admit it.
        list.findViewById<View>(R.id.tv_all_sort).performClick()
        list.clickText("上架")
        list.findViewById<View>(R.id.tvClassifyName).performClick()
        pickCategory(list, "硬件设备")
        list.waitForText("扫码枪K3")
    }

    @Test
    fun `K2 a product without a category cannot be saved, and a shelved-off product leaves the shelved list`() {
        val user = signIn()
        val list = user.productList()
        list.findViewById<View>(R.id.titleBarRightNextImg).performClick()
        val form = next<AddEditProductActivity>()
        form.findViewById<EditText>(R.id.et_product_name).setText("无分类")
        val save = form.findViewById<View>(R.id.titleBarRightLayout)
        val t = SystemClock.uptimeMillis()
        // A down event and an up event 50 ms apart at point (1, 1) are dispatched instead of
        // performClick, so the save view receives a real touch sequence.
        save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        save.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // A second of idling gives any save time to reach the backend, so a missing record means
        // the form refused the save.
        idle(1000)
        assertTrue(Backend.server.records(user.tenant, "goods").none { it.get("name").asString == "无分类" })
        // The refused form is finished so the list is back in front before the next create opens
        // another form.
        form.finish()

        user.createProduct(list, "下架品", "技术服务", "10")
        list.clickText("下架品")
        val detail = next<ProductDetailActivity>()
        detail.waitForText("状态：上架")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickText("下架")
        detail.clickText("确定")
        detail.waitForText("状态：下架")
        idle(1000)     // the list's own reload on the change lands before the filter's, not after it
        list.findViewById<View>(R.id.tv_all_sort).performClick()
        list.clickText("上架")
        waitFor { list.texts.none { it == "下架品" } }
    }

    @Test
    fun `K2 the form keeps bar codes to letters and digits and prices to two decimals`() {
        val user = signIn()
        val list = user.productList()
        list.findViewById<View>(R.id.titleBarRightNextImg).performClick()
        val form = next<AddEditProductActivity>()
        val barcode = form.findViewById<EditText>(R.id.et_product_barcode)
        barcode.setText("AB12")
        // The appended "-" is dropped while letters and digits stay, and a price with three
        // decimals is cut to two, so "12.345" becomes "12.34" rather than being rounded.
        barcode.append("-")
        assertEquals("AB12", barcode.text.toString())
        val price = form.findViewById<EditText>(R.id.et_product_price)
        price.setText("12.345")
        assertEquals("12.34", price.text.toString())
    }
}
