/*
 * Drives the customer jobs end to end under Robolectric. Each test signs in and seeds customers,
 * colleagues, participants or WeChat bindings through the backend's HTTP API or Backend.server. It
 * then walks the app from user.main by clicking views and texts, and checks both the screens and
 * the records Backend.server holds. The top-level helpers are the shared path: customerList opens
 * the list from the CRM tab, openCustomer goes on to a row's detail and waits for its data, and
 * moreMenu opens that detail's title-bar menu. Tests rely on next() yielding the activity the last
 * click started, so every step must follow the order in which the screens open.
 */
package com.ixbebex.crm.customer

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.me
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.customer.AddCustomerActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerActivity
import com.ixbebex.crm.ui.marketing.customer.CheckCustomerNameActivity
import com.ixbebex.crm.ui.marketing.customer.CheckCustomerNameDetailActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerOperateActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerSearchActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerStatusActivity
import com.ixbebex.crm.ui.marketing.customer.OcMorePopMenuActivity
import com.ixbebex.crm.ui.marketing.customer.TagEditActivity
import com.ixbebex.crm.ui.marketing.customer.WxChatActivity
import com.ixbebex.crm.ui.marketing.customer.WxImportContactActivity
import com.ixbebex.crm.ui.marketing.customer.WxImportEnsureActivity
import com.ixbebex.crm.ui.marketing.customer.WxUserChatActivity
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity
import com.ixbebex.crm.widget.BindWeChatPopupWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Main › CRM tab › the customers tile (or the public sea tile): the customer list. */
internal fun SignedIn.customerList(sea: Boolean = false): AllCustomerActivity {
    // The tab switch comes first, and idle() runs pending work so the tab's tiles exist on main
    // before the lookup below.
    main.clickText("CRM")
    idle()
    // sea only chooses which tile is clicked. Both tiles start an AllCustomerActivity, which
    // next() returns through the declared return type.
    main.findViewById<View>(if (sea) R.id.linearPublic else R.id.linearCustomer).performClick()
    return next()
}

/** Types into a field as the user would: focus, text, then focus leaves (the contact rows keep their text on focus loss). */
internal fun Activity.type(field: EditText, text: String) {
    field.requestFocus()
    field.setText(text)
    // Clearing focus is the step that makes a contact row commit its text. It only runs when
    // requestFocus actually moved focus to the field.
    if (field.hasFocus()) field.clearFocus()
}

/** A call to the stand-in as this user (own session), for data a test needs before its job starts. */
internal fun SignedIn.api(method: String, path: String, query: Map<String, String> = emptyMap(), body: JsonObject? = null): JsonObject {
    // A new client per call, and every call logs in again before the real request. Each call
    // therefore gets its own token, so it works for any SignedIn, including one built by hand for
    // a colleague.
    val http = HttpClient.newHttpClient()
    // Every reply body is parsed as a JSON object. A body that is not an object throws here and
    // fails the test.
    fun send(b: HttpRequest.Builder) = JsonParser.parseString(http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
    val url = Backend.server.baseUrl
    val login = JsonObject().apply { addProperty("username", phone); addProperty("password", password); addProperty("tenantId", tenant) }
    // The token is read from data.accessToken of the login reply. A refused login without that
    // field throws here, before the real request is sent.
    val token = send(HttpRequest.newBuilder(URI.create(url + "sys/user/login")).header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(login.toString()))).getAsJsonObject("data").get("accessToken").asString
    // Only values are URL-encoded; keys are joined as given. For example, customerId to 7 and
    // externalId to wxid_a give customerId=7&externalId=wxid_a.
    val q = query.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
    // baseUrl is concatenated as-is, as the login URL above also does, so a leading slash on path
    // is stripped to keep "/crm/x" and "crm/x" the same. The "?" is added only when there is a
    // query.
    val b = HttpRequest.newBuilder(URI.create(url + path.trimStart('/') + if (q.isEmpty()) "" else "?$q"))
        .header("accessToken", token).header("authVer", "1").header("Content-Type", "application/json")
    // Any method other than GET is sent as a POST. A POST without a body sends an empty JSON
    // object.
    val answer = send(if (method == "GET") b.GET() else b.POST(HttpRequest.BodyPublishers.ofString((body ?: JsonObject()).toString())))
    // A reply whose code is not 200 fails with the path and the whole reply in the message. A
    // reply with no code field throws instead.
    check(answer.get("code").asInt == 200) { "$path: $answer" }
    return answer
}

/** A private customer of this user, stored as the create form sends it: its id. */
internal fun SignedIn.newCustomer(name: String, phone: String = "13911112222", sea: Boolean = false, type: String = "PERSONAL"): String {
    val body = JsonObject().apply {
        addProperty("name", name); addProperty("type", type)
        // A private customer gets the signed-in user as leader, found by matching phone among the
        // tenant's user records; a sea customer gets no leader. phone_ is needed because the phone
        // parameter hides the receiver's phone here.
        if (!sea) addProperty("leaderId", Backend.server.records(tenant, "user").first { it.get("phone").asString == phone_ }.get("id").asString)
        // One PHONE contact entry holding the phone argument, in the shape the create form sends.
        add("customerContactInfoForms", JsonArray().apply { add(JsonObject().apply { addProperty("code", "PHONE"); addProperty("name", "手机号"); addProperty("contact", phone) }) })
    }
    // Sea customers go to the public-sea add path, and all others to the ordinary add path.
    api("POST", if (sea) "crm/cs/oc-customer/add-oc" else "crm/cs/customer/add-customers", body = body)
    // The id is read back from Backend.server, not from the reply. last takes the newest record of
    // that name, so two customers sharing a name (as in C4) each return their own id.
    return Backend.server.records(tenant, "customer").last { it.get("name").asString == name }.get("id").asString
}
/**
 * Gives newCustomer a name for the receiver's phone that its own phone parameter does not hide.
 */
private val SignedIn.phone_ get() = phone

/** The customer's detail screen, opened from the list the way the user does (C1 › a row). */
internal fun SignedIn.openCustomer(name: String, sea: Boolean = false): Pair<AllCustomerActivity, CustomerDetailActivity> {
    val list = customerList(sea)
    // Clicking the row's name text starts the CustomerDetailActivity that next() picks up.
    list.clickText(name)
    val detail = next<CustomerDetailActivity>()
    detail.waitForText(name)
    // waitFor repeats until customerDetail is non-null, so callers can rely on the loaded detail,
    // not only on the name being shown.
    waitFor { detail.customerDetail }     // the trends tab ("新建了客户 …") may show the name before the detail has loaded
    // The list is returned too, because tests later check that it reflects edits made from the
    // detail.
    return list to detail
}

/** The title-bar "more" menu of the detail (C6): CustomerOperateActivity, or OcMorePopMenuActivity for the sea. */
internal fun CustomerDetailActivity.moreMenu() {
    findViewById<View>(R.id.titleBarRightImg).performClick()
    // fromSea decides which menu activity the icon starts, and next() consumes it. idle() then
    // runs the pending work so the menu's items can be clicked.
    if (fromSea) next<OcMorePopMenuActivity>() else next<CustomerOperateActivity>()
    idle()
}

/**
 * Looks up an EditText by id on any activity, shortening the form-filling lines.
 */
internal fun Activity.field(id: Int): EditText = findViewById(id)

/**
 * Each test starts from signIn() and seeds only the records its job needs before it touches a
 * screen.
 */
@RunWith(CrmTestRunner::class)
class CustomerJobsTest {

    @Test
    fun `C1 the customer list shows the user's customers and the public sea its own`() {
        val user = signIn()
        user.newCustomer("私海甲")
        user.newCustomer("公海乙", sea = true)
        val liPhone = Backend.newPhone()
        Backend.server.addColleague(user.tenant, liPhone, "李四")
        // The colleague's SignedIn shares user.main, so only its API calls act as the colleague;
        // every screen stays the first user's.
        val li = SignedIn(liPhone, "abc123456", user.tenant, user.main)
        // The colleague creates a customer with itself as leader and adds the first user as a
        // participant. That customer can then reach the first user only through the collaboration
        // filter.
        li.api("POST", "crm/cs/customer/partake/add", body = JsonObject().apply { addProperty("customerId", li.newCustomer("协作丙")); addProperty("userIds", user.me().get("id").asString) })
        val list = user.customerList()
        list.waitForText("私海甲")
        // A sea customer must not appear in the private list.
        assertFalse(list.texts.any { it.contains("公海乙") })
        list.findViewById<View>(R.id.linearSelect).performClick()
        list.clickText("我协作的客户")
        // Waiting for the private customer to leave proves the list reloaded with the filter,
        // before the collaborated customer is looked for.
        waitFor { list.texts.none { it.contains("私海甲") } }
        list.waitForText("协作丙")
        // the pick stays for the app's later lists: back to all customers
        list.findViewById<View>(R.id.linearSelect).performClick()
        list.clickText("全部客户")
        // The private list is finished before the sea tile is clicked on main, so the sea checks
        // run against a fresh list.
        list.finish()
        val sea = user.customerList(sea = true)
        sea.waitForText("公海乙")
        assertFalse(sea.texts.any { it.contains("私海甲") })
    }

    @Test
    fun `C2 a customer is found by name in the search`() {
        val user = signIn()
        user.newCustomer("搜索目标公司")
        user.newCustomer("别的公司")
        val list = user.customerList()
        list.findViewById<View>(R.id.imgSearch).performClick()
        val search = next<CustomerSearchActivity>()
        // setText only fills the query. The search runs on the tvSearch click.
        search.field(R.id.etInput).setText("搜索目标")
        search.findViewById<View>(R.id.tvSearch).performClick()
        search.waitForText("搜索目标公司")
        // The second customer's name lacks the query text, so it must be filtered out.
        assertFalse(search.texts.any { it.contains("别的公司") })
        search.clickText("搜索目标公司")
        next<CustomerDetailActivity>().waitForText("搜索目标公司")
    }

    @Test
    fun `C3 a customer created by hand shows in the list`() {
        val user = signIn()
        val list = user.customerList()
        list.findViewById<View>(R.id.imgAdd).performClick()
        // imgAdd opens a popup window, not an activity, so its manual-create entry is reached
        // through the latest popup Robolectric records.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.llManualCreate).performClick()
        val form = next<AddCustomerActivity>()
        // The phone goes into the contact input inside the recycler's row, through type so that
        // the row keeps it when focus leaves.
        form.type(form.findViewById<RecyclerView>(R.id.ctRecyclerView).findViewById(R.id.etContactType), "13900001111")
        form.type(form.field(R.id.editCustomerName), "某某客户")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        // The save is awaited on Backend.server first. The list opened earlier must then show the
        // new name without further action.
        waitFor { Backend.server.records(user.tenant, "customer").isNotEmpty() }
        list.waitForText("某某客户")
        // single also proves that the form stored exactly one customer.
        val stored = Backend.server.records(user.tenant, "customer").single()
        assertEquals("13900001111", stored.getAsJsonArray("customerContactInfoForms")[0].asJsonObject.get("contact").asString)
    }

    @Test
    fun `C4 customers of the same name are found by the duplicate check`() {
        val user = signIn()
        // Two customers share a name and differ in phone, while a third reuses the first phone
        // under another name. The name check must list only the shared name, and the contact check
        // for 13911110001 must list both names.
        user.newCustomer("重名公司", "13911110001")
        user.newCustomer("重名公司", "13911110002")
        user.newCustomer("独有公司", "13911110001")
        val list = user.customerList()
        list.findViewById<View>(R.id.tv_check_duplicate).performClick()
        list.clickText("客户名")
        val check = next<CheckCustomerNameActivity>()
        check.waitForText("重名公司")
        assertFalse(check.texts.any { it.contains("独有公司") })
        check.clickText("重名公司")
        val detail = next<CheckCustomerNameDetailActivity>()
        // The shared name's detail must show both customers, so the name appears at least twice.
        waitFor { detail.texts.count { it.contains("重名公司") } >= 2 }
        // by contact: the phone that two customers share opens both
        list.findViewById<View>(R.id.tv_check_duplicate).performClick()
        list.clickText("联系信息")
        next<CheckCustomerNameActivity>().clickText("13911110001")
        val byPhone = next<CheckCustomerNameDetailActivity>()
        byPhone.waitForText("独有公司")
        byPhone.waitForText("重名公司")
    }

    @Test
    fun `C5 the detail shows the customer's data and its creation in the timeline`() {
        val user = signIn()
        user.newCustomer("详情客户", "13922223333")
        val (_, detail) = user.openCustomer("详情客户")
        // The customer code is assigned by the server, so it is read from the record instead of
        // being chosen by the test.
        val code = Backend.server.records(user.tenant, "customer").single().get("code").asString
        detail.waitForText(code)
        detail.waitForText("新建了客户")
        detail.clickText("资料")
        // The phone sits on the other tab, so tvContactPhone may be null until that tab is built;
        // the wait goes on until it shows the creation phone.
        waitFor { detail.findViewById<TextView>(R.id.tvContactPhone)?.text?.toString() == "13922223333" }
    }

    @Test
    fun `C6 a customer is edited from the more menu`() {
        val user = signIn()
        user.newCustomer("旧名客户")
        val (list, detail) = user.openCustomer("旧名客户")
        detail.moreMenu()
        detail.findViewById<View>(R.id.tvEdit).performClick()
        val form = next<AddCustomerActivity>()
        // The edit form saves the same record, so the single check below still holds after the
        // rename.
        form.type(form.field(R.id.editCustomerName), "新名客户")
        form.findViewById<View>(R.id.titleBarRightTxt).performClick()
        waitFor { Backend.server.records(user.tenant, "customer").single().get("name").asString == "新名客户" }
        // The list opened before the edit must pick up the new name.
        list.waitForText("新名客户")
    }

    @Test
    fun `C6 a customer returned to the public sea is claimed back`() {
        val user = signIn()
        user.newCustomer("流转客户")
        val (_, detail) = user.openCustomer("流转客户")
        detail.moreMenu()
        detail.findViewById<View>(R.id.tvSea).performClick()
        detail.clickText("确定")
        // The return is confirmed in a dialog. The record's sea flag turns true, and then the
        // detail closes itself.
        waitFor { Backend.server.records(user.tenant, "customer").single().get("sea").asBoolean }
        waitFor { detail.isFinishing }

        val (sea, seaDetail) = user.openCustomer("流转客户", sea = true)
        // Opened from the sea list, the detail's menu is the sea menu, where the same tvSea id
        // claims the customer back.
        seaDetail.moreMenu()
        seaDetail.findViewById<View>(R.id.tvSea).performClick()
        waitFor { !Backend.server.records(user.tenant, "customer").single().get("sea").asBoolean }
        // The tenant has only this one user, so single gives the current user's id, which must be
        // the leader again after the claim.
        val me = Backend.server.records(user.tenant, "user").single().get("id").asString
        assertEquals(me, Backend.server.records(user.tenant, "customer").single().get("leaderId").asString)
        waitFor { seaDetail.isFinishing }
        // The claimed customer must leave the sea list that was opened for it.
        waitFor { sea.texts.none { it.contains("流转客户") } }
    }

    @Test
    fun `C8 the customer's stage is changed`() {
        val user = signIn()
        user.newCustomer("阶段客户")
        val (_, detail) = user.openCustomer("阶段客户")
        detail.findViewById<View>(R.id.llCustomerStatus).performClick()
        val stage = next<CustomerStatusActivity>()
        stage.clickText("需求确认")
        stage.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // A missing phaseId yields null and the wait goes on. The stage picked must be stored as
        // phaseId "2".
        waitFor { Backend.server.records(user.tenant, "customer").single().get("phaseId")?.asString == "2" }
        detail.waitForText("需求确认")
    }

    @Test
    fun `C9 tags picked for a customer are stored and shown`() {
        val user = signIn()
        user.newCustomer("标签客户")
        val (_, detail) = user.openCustomer("标签客户")
        detail.clickText("+编辑标签")
        val tags = next<TagEditActivity>()
        tags.clickText("高意向")
        tags.clickText("决策人")
        tags.findViewById<View>(R.id.btnConfirm).performClick()
        // The two tags are stored together as the one string "1,4".
        waitFor { Backend.server.records(user.tenant, "customer").single().get("tagIds")?.asString == "1,4" }
        detail.waitForText("决策人")
    }

    @Test
    fun `C7 a colleague added to the customer's team is stored and shown`() {
        val user = signIn()
        Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        user.newCustomer("团队客户")
        val (_, detail) = user.openCustomer("团队客户")
        detail.moreMenu()
        detail.findViewById<View>(R.id.tvReceiveCustomer).performClick()
        val people = next<PeopleAddActivity>()
        people.clickText("李四")
        people.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // The colleague's id is looked up by realname, because addColleague's return is not kept
        // in this test.
        val li = Backend.server.records(user.tenant, "user").first { it.get("realname").asString == "李四" }.get("id").asString
        // partakeIds must hold exactly that one id.
        waitFor { Backend.server.records(user.tenant, "customer").single().get("partakeIds")?.asString == li }
        // The picker's result is passed to the detail through receiveResult, so the detail handles
        // it as on a return, before the team tab is opened.
        shadowOf(detail).receiveResult(people.intent, Activity.RESULT_OK, shadowOf(people).resultIntent)
        detail.clickText("团队")
        detail.waitForText("李四")
    }

    @Test
    fun `C7 two participants deleted one after the other from the participants page are both removed`() {
        val user = signIn()
        val wang = Backend.server.addColleague(user.tenant, Backend.newPhone(), "王五")
        val li = Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        val id = user.newCustomer("参与客户")
        // addColleague's returns serve as user ids, and the two are joined by a comma into a
        // single userIds value.
        user.api("POST", "crm/cs/customer/partake/add", body = JsonObject().apply { addProperty("customerId", id); addProperty("userIds", "$wang,$li") })
        val (_, detail) = user.openCustomer("参与客户")
        // With participants loaded, the same menu item opens PeopleSelectedActivity rather than
        // the PeopleAddActivity of the test above, so this wait must come first.
        waitFor { detail.participantList.size == 2 }
        detail.moreMenu()
        detail.findViewById<View>(R.id.tvReceiveCustomer).performClick()
        val people = next<PeopleSelectedActivity>()
        val rows = people.findViewById<RecyclerView>(R.id.recyclerView)
        // Always deletes the item in row 0, waiting for its view holder to be bound. After the
        // first delete the second participant moves into row 0, so two calls remove both.
        fun deleteFirstRow() = waitFor { rows.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.rlDeletePeople).performClick()
        people.waitForText("王五")
        deleteFirstRow()
        waitFor { "王五" !in people.texts }
        deleteFirstRow()
        waitFor { "李四" !in people.texts }
        // After both deletes, partakeIds is stored as an empty string rather than being dropped.
        assertEquals("", Backend.server.records(user.tenant, "customer").single().get("partakeIds").asString)
    }

    @Test
    fun `C10 WeChat friends picked in the quick import become customers`() {
        val user = signIn()
        val list = user.customerList()
        list.findViewById<View>(R.id.imgAdd).performClick()
        // The quick-import entry of the same add popup used in C3.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.llFastImport).performClick()
        val import = next<WxImportContactActivity>()
        import.clickText("张伟")
        import.findViewById<View>(R.id.linearEnsure).performClick()
        val ensure = next<WxImportEnsureActivity>()
        ensure.findViewById<View>(R.id.framentEnsure).performClick()
        waitFor { Backend.server.records(user.tenant, "customer").isNotEmpty() }
        // The WeChat id and phone stored are those of the friend picked, so the import copies them
        // from the friend.
        val c = Backend.server.records(user.tenant, "customer").single()
        assertEquals("wxid_zhangwei88", c.get("wechatId").asString)
        assertEquals("13800001111", c.get("phone").asString)
        // Only the first four characters of the stored name are required on the list.
        list.waitForText(c.get("name").asString.take(4))
    }

    @Test
    fun `C10 enterprise WeChat contacts picked in the import become customers bound to them`() {
        val user = signIn()
        val list = user.customerList()
        list.findViewById<View>(R.id.imgAdd).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.llEnterpriseWeChat).performClick()
        val import = next<WxImportContactActivity>()
        import.clickText("赵磊")
        import.findViewById<View>(R.id.linearEnsure).performClick()
        next<WxImportEnsureActivity>().findViewById<View>(R.id.framentEnsure).performClick()
        waitFor { Backend.server.records(user.tenant, "customer").isNotEmpty() }
        // The new customer is bound to the picked contact's externalId.
        assertEquals("wmEXT002", Backend.server.records(user.tenant, "customer").single().get("externalId").asString)
        list.waitForText("赵磊")
    }

    @Test
    fun `C11 an enterprise WeChat contact with the customer's phone is bound to it from the list`() {
        val user = signIn()
        user.newCustomer("陈静客户", "13900003333")
        val list = user.customerList()
        list.clickText("绑定微信")
        idle()
        // The bind dialog is a fragment of the list, and single fails if none or more than one is
        // attached.
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<BindWeChatPopupWindow>().single()
        // Waits until the dialog's views show the contact, which is offered for the customer's
        // phone.
        dialog.dialog!!.window!!.decorView.let { root -> waitFor { root.texts().any { it.contains("陈静") } } }
        // Depth-first search of the dialog's views for the first TextView containing the contact's
        // name.
        fun find(v: View): View? = if (v is android.widget.TextView && v.text.toString().contains("陈静")) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(dialog.dialog!!.window!!.decorView)!!
        // The text is not clickable itself, so the walk goes up to its first clickable ancestor,
        // the row.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        // The click binds the contact's externalId to the only customer.
        waitFor { Backend.server.records(user.tenant, "customer").single().get("externalId")?.asString == "wmEXT001" }
    }

    @Test
    fun `C11 the WeChat bind dialog open on the list is restored with it`() {
        val user = signIn()
        user.newCustomer("陈静客户", "13900003333")
        val list = user.customerList()
        list.clickText("绑定微信")
        idle()
        // Saves the list's state with the dialog open, as the system would before recreating the
        // activity.
        val state = Bundle().also { Instrumentation().callActivityOnSaveInstanceState(list, it) }
        // A new AllCustomerActivity is built from the same intent with that state, so the fragment
        // manager restores its fragments.
        val restored = Robolectric.buildActivity(AllCustomerActivity::class.java, list.intent).setup(state).get()
        idle()
        assertTrue(restored.supportFragmentManager.fragments.any { it is BindWeChatPopupWindow })
    }

    @Test
    fun `C11 a bound friend's WeChat data is synced from the detail`() {
        val user = signIn()
        val id = user.newCustomer("同步客户", "13911119999")
        // The bind call takes its ids as query parameters and sends an empty JSON body.
        user.api("POST", "crm/cs/customer/bind/single", mapOf("customerId" to id, "externalId" to "wxid_zhangwei88"))
        val (_, detail) = user.openCustomer("同步客户")
        detail.waitForText("张伟")
        detail.findViewById<View>(R.id.llUpdateInfo).performClick()
        // The sync replaces the stored phone, given at creation, with the phone of the bound
        // friend.
        waitFor { Backend.server.records(user.tenant, "customer").single().get("phone")?.asString == "13800001111" }
        waitFor { ShadowToast.getTextOfLatestToast() == "同步数据成功" }
    }

    @Test
    fun `C12 the WeChat chat with a bound friend is read from the detail`() {
        val user = signIn()
        val id = user.newCustomer("聊天客户", "13800001111")
        user.api("POST", "crm/cs/customer/bind/single", mapOf("customerId" to id, "externalId" to "wxid_zhangwei88"))
        val (_, detail) = user.openCustomer("聊天客户")
        detail.findViewById<View>(R.id.tvShowChatRecord).performClick()
        val accounts = next<WxUserChatActivity>()
        // next() gives WxUserChatActivity, and picking an account there opens WxChatActivity with
        // the messages.
        accounts.clickText("销售助理小李")
        val chat = next<WxChatActivity>()
        chat.waitForText("好的，我们内部讨论后回复你。")
    }
}
