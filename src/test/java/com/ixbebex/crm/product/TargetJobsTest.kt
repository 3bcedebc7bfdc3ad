/*
 * Robolectric tests of target management and target completion. Records that other screens would
 * create (goods, contracts, targets) are set up directly on the test backend through api, which
 * logs in as the signed-in user and posts JSON. The screens are then driven by clicks and checked
 * against both the texts they show and the stored "target" and "targetRule" records. Month targets
 * are keyed by the current month's field name, built from MONTHS and today, so the expected
 * figures hold in whatever month the tests run. Activity results and popups are handled by hand
 * through Robolectric shadows.
 */
package com.ixbebex.crm.product

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.me
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.ui.target.TargetManagerActivity
import com.ixbebex.crm.ui.target.TargetManagerCustomActivity
import com.ixbebex.crm.ui.target.TargetManagerCustomDetailActivity
import com.ixbebex.crm.ui.target.TargetManagerCustomUpdateRecordActivity
import com.ixbebex.crm.ui.target.TargetManagerUserActivity
import com.ixbebex.crm.ui.target.UserGoalCompletionActivity
import com.ixbebex.crm.ui.target.UserGoalCompletionMoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDate

/**
 * Lower-case month names indexed from zero; MONTHS[today.monthValue - 1] plus "Target" names the
 * current month's field, so a run in March gives "marchTarget".
 */
private val MONTHS = listOf("january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december")
/**
 * This is a getter, so the date is read anew on every use rather than once when the file loads.
 */
private val today: LocalDate get() = LocalDate.now()


/** A call to the stand-in as this user (server-side set-up of records that other jobs create). */
fun SignedIn.api(path: String, body: JsonObject): JsonObject {
    // Posts JSON to the backend's base URL plus the path, adding the access token header only when
    // a token is given, and throws IllegalStateException carrying the path and the whole answer
    // unless the answer's code is 200.
    fun post(p: String, b: JsonObject, token: String?): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + p)).header("Content-Type", "application/json")
            .apply { if (token != null) header("accessToken", token) }.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build()
        // A new HttpClient is built for each request, and the answer body must parse as a JSON
        // object or the call throws.
        val answer = JsonParser.parseString(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        check(answer.get("code").asInt == 200) { "$p: $answer" }
        return answer
    }
    // Every call logs in first with the user's phone, password and tenant, so each api call makes
    // two requests, and the token from the login answer's data is sent with the real one.
    val login = post("sys/user/login", JsonObject().apply { addProperty("username", phone); addProperty("password", password); addProperty("tenantId", tenant) }, null)
    return post(path, body, login.getAsJsonObject("data").get("accessToken").asString)
}

/** A contract of this user signed today, of [amount] (one line of goods). */
fun SignedIn.signContract(name: String, amount: Int) = api("crm/sales/contract/add", JsonObject().apply {
    // The contract amount comes from one goods line of count 1 priced at amount, so
    // signContract(x, 3000) makes a contract worth 3000, dated today.
    addProperty("name", name); addProperty("signDate", today.toString())
    add("contractGoodsForms", JsonArray().apply { add(JsonObject().apply { addProperty("name", "货品"); addProperty("goodsCount", "1"); addProperty("sellPrice", "$amount") }) })
})

/** This user's target under rule 1 (contract amount) for this month. */
fun SignedIn.setMonthTarget(amount: Int) = api("crm/surround/target/add", JsonObject().apply {
    // The department and target id are the signed-in user's own, read through me(), and only the
    // current month's field carries amount; the other eleven months are not sent.
    addProperty("ruleId", "1"); addProperty("year", "${today.year}"); addProperty("target", "USER"); addProperty("departId", me().get("departId").asString)
    add("targetForms", JsonArray().apply { add(JsonObject().apply { addProperty("targetId", me().get("id").asString); addProperty("${MONTHS[today.monthValue - 1]}Target", amount) }) })
})

/** Main › CRM › 目标设置: the published rules. */
fun SignedIn.targetRules(): TargetManagerActivity {
    main.clickText("CRM")
    main.clickText("目标设置")
    return next()
}

/** Searches the rules for [key], as the search box's search key does. */
fun TargetManagerActivity.search(key: String) {
    val box = findViewById<EditText>(R.id.etSearch)
    box.setText(key)
    // The search is started by sending the IME search action to the box, the same path a
    // keyboard's search key takes.
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
}

/** The rule "员工合同金额目标" opened from M1. */
fun SignedIn.userTargets(): TargetManagerUserActivity {
    targetRules().clickText("员工合同金额目标")
    return next()
}

/** Clicks an item of the options popup (imgOpt) of the employee targets. */
fun TargetManagerUserActivity.option(id: Int) {
    findViewById<View>(R.id.imgOpt).performClick()
    // The popup exists only after imgOpt has been clicked, so the item is looked up in the latest
    // popup window Robolectric recorded for the application.
    shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
}

@RunWith(CrmTestRunner::class)
class TargetJobsTest {

    @Test
    fun `M1 target management lists the published rules and opens a rule's targets`() {
        val user = signIn()
        val rules = user.targetRules()
        rules.clickText("员工合同金额目标")
        // The rule's page counts as loaded once it shows the current year.
        next<TargetManagerUserActivity>().waitForText("${today.year}")
        rules.search("客户")
        // Searching "客户" must hide the employee rule, and the matching customer rule then opens
        // TargetManagerCustomActivity.
        waitFor { rules.texts.none { it == "员工合同金额目标" } }
        rules.clickText("重点客户合同目标")
        next<TargetManagerCustomActivity>().waitForText("重点客户合同目标")
    }

    @Test
    fun `M2 monthly targets set for an employee are stored and totalled in the list`() {
        val user = signIn()
        val list = user.userTargets()
        list.clickText(user.me().get("realname").asString)
        val detail = next<TargetManagerCustomDetailActivity>()
        listOf(R.id.oneEdt, R.id.twoEdt, R.id.threeEdt, R.id.fourEdt, R.id.fiveEdt, R.id.sixEdt, R.id.sevenEdt, R.id.eightEdt,
            R.id.nineEdt, R.id.tenEdt, R.id.elevenEdt, R.id.twelveEdt).forEach { detail.findViewById<EditText>(it).setText("1000") }
        detail.findViewById<View>(R.id.save).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "target").firstOrNull() }
        // The saved record names the user's id as targetId and the current year, and holds 1000
        // for December like every other month.
        assertEquals(user.me().get("id").asString, stored.get("targetId").asString)
        assertEquals("${today.year}", stored.get("targetYear").asString)
        assertEquals(1000.0, stored.get("decemberTarget").asDouble, 0.0)
        waitFor { detail.isFinishing }
        // The detail's result is forwarded by hand so the list reloads; the total label may carry
        // grouping commas, as in "12,000", which are stripped before the prefix check.
        shadowOf(list).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        list.waitForText("12000")
        waitFor { list.findViewById<TextView>(R.id.tv_all_target).text.toString().replace(",", "").startsWith("12000") }
    }

    @Test
    fun `M2 a locked year can't be edited, and unlocking frees it again`() {
        val user = signIn()
        val list = user.userTargets()
        list.waitForText(user.me().get("realname").asString)
        list.option(R.id.llLock)
        // Locking sets rule "1"'s lockYear to the current year, and unlocking later sets it back
        // to an empty string.
        waitFor { Backend.server.records(user.tenant, "targetRule").first { it.get("id").asString == "1" }.get("lockYear").asString == "${today.year}" }
        waitFor { ShadowToast.getTextOfLatestToast() == "锁定成功" }     // the list has taken the answer
        list.clickText(user.me().get("realname").asString)
        val detail = next<TargetManagerCustomDetailActivity>()
        // While the year is locked the detail's month fields are disabled, with twelveEdt checked
        // as the sample.
        assertFalse(detail.findViewById<EditText>(R.id.twelveEdt).isEnabled)
        // The detail is finished so the list is back in front for the unlock.
        detail.finish()
        list.option(R.id.llLock)
        waitFor { Backend.server.records(user.tenant, "targetRule").first { it.get("id").asString == "1" }.get("lockYear").asString == "" }
        waitFor { ShadowToast.getTextOfLatestToast() == "解锁成功" }
        list.clickText(user.me().get("realname").asString)
        assertTrue(next<TargetManagerCustomDetailActivity>().findViewById<EditText>(R.id.twelveEdt).isEnabled)
    }

    @Test
    fun `M3 targets of a product under a product rule are stored for that product`() {
        val user = signIn()
        // The goods record is created through the backend rather than the product screens, so the
        // product rule has a product to list.
        user.api("crm/sales/goods/add", JsonObject().apply { addProperty("name", "目标产品"); addProperty("goodsCategoryId", "1"); addProperty("price", "100") })
        val rules = user.targetRules()
        rules.search("产品")
        rules.clickText("产品销售目标")
        val custom = next<TargetManagerCustomActivity>()
        custom.clickText("目标产品")
        val detail = next<TargetManagerCustomDetailActivity>()
        listOf(R.id.oneEdt, R.id.twoEdt, R.id.threeEdt, R.id.fourEdt, R.id.fiveEdt, R.id.sixEdt, R.id.sevenEdt, R.id.eightEdt,
            R.id.nineEdt, R.id.tenEdt, R.id.elevenEdt, R.id.twelveEdt).forEach { detail.findViewById<EditText>(it).setText("50") }
        detail.findViewById<View>(R.id.save).performClick()
        val stored = waitFor { Backend.server.records(user.tenant, "target").firstOrNull() }
        // A target under the product rule is stored with type PRODUCT and the goods record's id as
        // targetId, not the user's id.
        assertEquals("PRODUCT", stored.get("targetType").asString)
        assertEquals(Backend.server.records(user.tenant, "goods").single().get("id").asString, stored.get("targetId").asString)
    }

    @Test
    fun `M4 the change history of a rule's year names who changed its targets`() {
        val user = signIn()
        // Setting a target through api makes the change whose author the history should then name.
        user.setMonthTarget(800)
        val list = user.userTargets()
        list.waitForText(user.me().get("realname").asString)
        list.option(R.id.llUpdateList)
        val history = next<TargetManagerCustomUpdateRecordActivity>()
        history.waitForText(user.me().get("realname").asString)
    }

    @Test
    fun `M5 target completion shows what the user's contracts achieved of the month's target`() {
        val user = signIn()
        user.setMonthTarget(5000)
        user.signContract("年度维保合同", 3000)
        user.main.clickText("CRM")
        user.main.clickText("目标完成情况")
        val completion = next<UserGoalCompletionActivity>()
        completion.waitForText("员工合同金额目标")
        // 3000 contracted against a 5000 target shows 3000 / 5000 = 60.00, and both amounts appear
        // in yuan with two decimals.
        completion.waitForText("60.00")
        assertTrue(completion.texts.toString(), completion.texts.containsAll(listOf("3000.00元", "5000.00元")))
        // a row of the employee ranking opens that employee's profile
        completion.findViewById<View>(R.id.tv_more_employee_goals).performClick()
        next<UserGoalCompletionMoreActivity>().clickText(user.me().get("realname").asString)
        // The ranking row opens the profile with the user's id in the USER_ID extra.
        assertEquals(user.me().get("id").asString, next<PersonalInformationActivity>().intent.getStringExtra("USER_ID"))
    }

    @Test
    fun `M2 saving with a month left empty is refused`() {
        val user = signIn()
        val list = user.userTargets()
        list.clickText(user.me().get("realname").asString)
        val detail = next<TargetManagerCustomDetailActivity>()
        // Clearing a single month is enough to get the save refused with a toast, and no target
        // record is stored.
        detail.findViewById<EditText>(R.id.fiveEdt).setText("")
        detail.findViewById<View>(R.id.save).performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.server.records(user.tenant, "target").isEmpty())
    }

    @Test
    fun `M5 product completion sums the contracts that sold the products against their targets`() {
        val user = signIn()
        user.api("crm/sales/goods/add", JsonObject().apply { addProperty("name", "完成率产品"); addProperty("goodsCategoryId", "1"); addProperty("price", "100") })
        val goodsId = Backend.server.records(user.tenant, "goods").single().get("id").asString
        // Rule "4" is given a PRODUCT target of 400 for this month on the new goods record.
        user.api("crm/surround/target/add", JsonObject().apply {
            addProperty("ruleId", "4"); addProperty("year", "${today.year}"); addProperty("target", "PRODUCT")
            add("targetForms", JsonArray().apply { add(JsonObject().apply { addProperty("targetId", goodsId); addProperty("${MONTHS[today.monthValue - 1]}Target", 400) }) })
        })
        user.api("crm/sales/contract/add", JsonObject().apply {
            addProperty("name", "产品合同"); addProperty("signDate", today.toString())
            // The single contract line sells 2 of the goods at 100 each, so the goods reach 2 ×
            // 100 = 200 of the 400 target, shown as 50.00.
            add("contractGoodsForms", JsonArray().apply { add(JsonObject().apply { addProperty("goodsId", goodsId); addProperty("goodsCount", "2"); addProperty("sellPrice", "100") }) })
        })
        user.main.clickText("CRM")
        user.main.clickText("目标完成情况")
        val completion = next<UserGoalCompletionActivity>()
        completion.waitForText("员工合同金额目标")
        // The selector switches the completion page from employee completion to product
        // completion.
        completion.findViewById<View>(R.id.linearSelect).performClick()
        completion.clickText("产品目标完成情况")
        completion.waitForText("产品销售目标")
        completion.waitForText("50.00")
        assertTrue(completion.texts.toString(), completion.texts.containsAll(listOf("200.00元", "400.00元")))
    }
}
