/*
 * Helpers shared by the contract and money tests. They build Gson objects, seed customers,
 * contracts, repayment plans, receipts and invoices through the backend's HTTP API as the
 * signed-in user, and drive Robolectric screens. Api logs in once in its constructor, and every
 * later call carries that token. Most seeding methods post a form and then read the stored record
 * back from Backend.server.records. The screen helpers act as a device would: marshalled copies an
 * Intent through a Parcel, nextMarshalled starts the next activity with that copy, and resultFrom
 * delivers a finished activity's result to its caller.
 */
package com.ixbebex.crm.contract

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.ui.marketing.contract.ContractDetailActivity
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Builds a JsonObject from key-value pairs. JsonElements are nested as they are, numbers stay
 * numeric, and anything else is stored as its toString(). For example, json("goodsCount" to 2,
 * "price" to "500") gives {"goodsCount":2,"price":"500"}.
 */
fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            // A null value leaves the key out entirely rather than storing JSON null, so optional
            // fields can be passed as null.
            null -> {}
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }
}

/**
 * Adds the objects in argument order; with no arguments the array is empty.
 */
fun jsonList(vararg items: JsonObject) = JsonArray().apply { items.forEach { add(it) } }

/**
 * Throws if "id" is missing or JSON null, unlike s(), which defaults.
 */
val JsonObject.id: String get() = get("id").asString
/**
 * Gives "" when the key is missing or JSON null. A numeric value comes back as its text, e.g.
 * 333.33 gives "333.33".
 */
fun JsonObject.s(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** The stand-in's API in a session of the signed-in account, to lay out the records a job starts from. */
class Api(private val user: SignedIn) {
    private val http = HttpClient.newHttpClient()
    /**
     * Set once by the login in init and sent as the accessToken header of every post and get.
     */
    private val token: String

    /**
     * Creating an Api makes a login request with an empty token. It throws if the answer's code
     * isn't 200 or its data has no accessToken.
     */
    init {
        val data = call("POST", "sys/user/login", json("username" to user.phone, "password" to user.password, "tenantId" to user.tenant), "")
        token = (data as JsonObject).get("accessToken").asString
    }

    /**
     * Sends one JSON request to the server's base URL plus path and unwraps the {code, data}
     * envelope. A code other than 200 throws IllegalStateException naming the path and the whole
     * answer. Otherwise data is returned, which is null when the answer has no data key.
     */
    private fun call(method: String, path: String, body: JsonObject?, token: String): JsonElement? {
        val request = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path)).header("accessToken", token)
            .header("Content-Type", "application/json")
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it.toString()) } ?: HttpRequest.BodyPublishers.noBody()).build()
        // The response body must parse to a JSON object; an empty or non-object body throws here,
        // before the code check.
        val answer = JsonParser.parseString(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer.get("data")
    }

    fun post(path: String, body: JsonObject) = call("POST", path, body, token)
    /**
     * Query values are URL-encoded but names are not, and the path always gets a "?" even with no
     * pairs. The data must be an object or the cast throws.
     */
    fun get(path: String, vararg query: Pair<String, String>) =
        call("GET", path + "?" + query.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }, null, token) as JsonObject

    /**
     * Reads the backend's stored records for this tenant directly, without HTTP, so callers see
     * exactly what the add endpoints stored.
     */
    private fun stored(resource: String) = Backend.server.records(user.tenant, resource)

    /**
     * The data of this endpoint is read as the new customer's id string; !! throws if the answer
     * has no data.
     */
    fun customer(name: String): String = post("crm/cs/customer/add-customers", json("name" to name))!!.asString

    /** A customer, a product at [price] and a contract over [count] of it at [sellPrice]: the contract. */
    fun contract(name: String, price: String = "500", count: Int = 2, sellPrice: String = price): JsonObject {
        // All names derive from [name]: "G1合同" gives the customer "G1合同客户" and the product
        // "G1合同产品". The product is then found again by that derived name.
        val customer = customer("${name}客户")
        post("crm/sales/goods/add", json("name" to "${name}产品", "price" to price, "cost" to "100"))
        // last picks the newest stored goods of that name, so reusing a name in one tenant links
        // the most recent product.
        val goods = stored("goods").last { it.s("name") == "${name}产品" }
        // Creates one goods line of [count] at [sellPrice]. The defaults give 2 × 500, the 1000.00
        // that the plan tests expect as the available amount. The contract is the data of the
        // answer, cast to an object.
        return post("crm/sales/contract/add", json("name" to name, "customerId" to customer, "customerName" to "${name}客户",
            "signDate" to "2026-12-01", "status" to "SIGN_UP",
            "contractGoodsForms" to jsonList(json("goodsId" to goods.id, "goodsCount" to count, "sellPrice" to sellPrice)))) as JsonObject
    }

    /**
     * Adds one unpaid plan per price in a single request. Returns every stored plan of the
     * contract in stored order, including any added earlier.
     */
    fun plans(contractId: String, vararg prices: String): List<JsonObject> {
        post("crm/sales/repay-plan/add", json("contractId" to contractId, "planList" to jsonList(*prices.map {
            json("price" to it, "planDate" to "2026-12-31", "status" to "UNREPAY", "type" to "", "remark" to "")
        }.toTypedArray())))
        return stored("plan").filter { it.s("contractId") == contractId }
    }

    /** A receipt of [price] written off against [plan]: the stored record. */
    fun receipt(plan: JsonObject, price: String): JsonObject {
        // Records the receipt and writes the whole [price] off against the one plan, which it
        // links by the plan's code.
        post("crm/sales/receipt/add-verify", json("contractId" to plan.s("contractId"), "repayTotalPrice" to price, "repayDate" to "2026-12-10",
            "capitalAccountId" to "1", "repayType" to "BANK", "receiptPlans" to jsonList(json("repayPlanCode" to plan.s("code"), "repayPrice" to price))))
        // The tenant's newest receipt is taken as this one, which holds as long as nothing else
        // stores receipts between the post and the read.
        return stored("receipt").last()
    }

    fun invoice(contract: JsonObject, price: String): JsonObject {
        // Invoices the contract's customer with the contract's leader as applicant; a contract
        // without leaderId sends "" for it.
        post("crm/sales/invoice/add", json("customerId" to contract.s("customerId"), "contractId" to contract.id, "price" to price,
            "invoiceDate" to "2026-12-12", "applyUserId" to contract.s("leaderId"), "invoiceType" to "NORMAL"))
        return stored("invoice").last()
    }

    /**
     * Both return the data object of the detail query for the given id.
     */
    fun contractView(id: String) = get("crm/sales/contract/query/detail", "id" to id)
    fun planView(id: String) = get("crm/sales/repay-plan/query/detail", "id" to id)
}

/** Opens a tile of the main screen's CRM tab. */
fun SignedIn.crmTile(text: String) {
    // Both steps click by visible label, so renaming the tab or a tile label breaks every caller.
    main.clickText("CRM")
    main.clickText(text)
}

/** From the program's start: CRM › 合同订单 › the row of [contract] (its name opens its to-dos, the rest of the row the detail). */
fun SignedIn.openContract(contract: JsonObject): ContractDetailActivity {
    crmTile("合同订单")
    // The row is matched by its "编号：" label plus the code, so the click lands on the code text,
    // which opens the detail rather than the to-dos.
    next<ContractOrderActivity>().clickText("编号：${contract.s("code")}")
    // Waiting for the code on screen means callers get a detail whose data has loaded.
    return next<ContractDetailActivity>().also { it.waitForText(contract.s("code")) }
}

/** [intent] as it crosses to another activity on a device: marshalled, so its extras are copies. */
fun marshalled(intent: Intent?): Intent? = intent?.let {
    // The finally block recycles the pooled parcel even when writing or reading throws.
    val parcel = Parcel.obtain()
    try {
        it.writeToParcel(parcel, 0)
        // Rewinds to the start before reading back; without this, createFromParcel would read from
        // the end of the written data.
        parcel.setDataPosition(0)
        Intent.CREATOR.createFromParcel(parcel)
    } finally {
        parcel.recycle()
    }
}

/** Like next(), but the activity gets the intent marshalled, as on a device (a list in an extra is a copy, not the caller's own). */
inline fun <reified T : Activity> nextMarshalled(): T {
    // Robolectric's nextStartedActivity removes each intent it returns. Intents for other
    // activities seen while waiting are therefore consumed and dropped.
    val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == T::class.java.name } }
    // setup() takes the activity through create, start and resume before it is returned.
    return Robolectric.buildActivity(T::class.java, marshalled(intent)).setup().get()
}

/** Hands the result that [callee] finished with to this activity, as the system would. */
fun Activity.resultFrom(callee: Activity) {
    // The result is read only after the callee is finishing, so its resultCode and resultIntent
    // are final.
    waitFor { callee.isFinishing }
    val shadow = shadowOf(callee)
    // Passes the callee's own starting intent so Robolectric can find the request code the callee
    // was started for. The result data is marshalled, like a real hand-over between activities.
    shadowOf(this).receiveResult(callee.intent, shadow.resultCode, marshalled(shadow.resultIntent))
}

/** Clicks the last shown view with [text] (popups lie above the screen's own views), or its clickable parent. */
fun Activity.clickLast(text: String) {
    // Walks the tree depth-first in child order and keeps shown TextViews whose whole text equals
    // [text]. A hidden group drops its whole subtree.
    fun all(v: View): List<View> = when {
        !v.isShown -> emptyList()
        v is TextView && v.text.toString() == text -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
    // Repeats until at least one match exists, then takes the last in tree order.
    var view = waitFor { all(window.decorView).lastOrNull() }
    // Climbs to the nearest clickable ancestor and stops at the root, whose parent isn't a View.
    // If nothing is clickable, the root itself gets the click.
    while (!view.isClickable && view.parent is View) view = view.parent as View
    view.performClick()
}

/** Clicks the title bar's right button, the "more" or "save" of most of these screens. */
fun Activity.titleRight() = findViewById<View>(R.id.titleBarRightLayout).performClick()

/** Types into an EditText and lets it lose focus, as leaving the field does. */
fun Activity.type(id: Int, text: String) {
    val field = findViewById<android.widget.EditText>(id)
    // setText alone fires no focus listener. Calling the listener with false runs what the screen
    // does when a field is left.
    field.setText(text)
    field.onFocusChangeListener?.onFocusChange(field, false)
}

/** Clicks the view [id] of the topmost popup (popups are laid over the screen as the decor view's last children). */
fun Activity.popupClick(id: Int) {
    val decor = window.decorView as ViewGroup
    // Searches the decor's children from the last down to index 1, so child 0 is never searched.
    // Only a shown view counts, and the wait repeats until a popup holding it appears.
    val view = waitFor { (decor.childCount - 1 downTo 1).firstNotNullOfOrNull { decor.getChildAt(it).findViewById<View>(id) }?.takeIf { it.isShown } }
    view.performClick()
}
