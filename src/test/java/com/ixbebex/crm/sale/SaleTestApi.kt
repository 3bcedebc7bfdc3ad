/*
 * Seeds server data for the sale tests over HTTP and gives them shared screen helpers. post()
 * sends JSON with the access token that the app stored at login, so it works only after signIn(),
 * and it fails the test on any answer whose code isn't 200. customerDetail and customerDetailMore
 * open a customer's screen as its list would. clickLast and returnFrom cover popups and activity
 * results.
 */
package com.ixbebex.crm.sale

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity
import com.ixbebex.crm.ui.marketing.customer.CustomerOperateActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Server-side steps before a job (calls to the stand-in with the signed-in user's access token), and screen helpers of these tests. */
object SaleTestApi {

    fun post(path: String, body: JsonObject): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path))
            .header("Content-Type", "application/json").header("accessToken", Token.accessToken)
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build()
        val answer = JsonParser.parseString(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        // Only the answer's code field is checked, with the path and whole answer in the message;
        // the HTTP status is not looked at.
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer
    }

    private fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        // Numbers stay JSON numbers and all else becomes a string, null a JSON null: "chanceMoney"
        // to 1000 gives 1000, while "salePhaseId" to "1" gives "1".
        pairs.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v?.toString()) }
    }

    /** A customer of the signed-in user: its id. */
    fun customer(name: String): String = post("crm/cs/customer/add-customers", json("name" to name)).get("data").asString

    /** A contact of [customerId], with the fields that the app's form sends (empty when not filled). */
    fun contact(name: String, customerId: String) {
        val body = json("name" to name, "customerId" to customerId, "phone" to "13800000001")
        "relation telephone depart post gender birthday mail qq wechat province city area address remark".split(' ').forEach { body.addProperty(it, "") }
        // The answer is not read, so no contact id comes back.
        post("crm/cs/contacts/add", body)
    }

    /** A sale chance of [customerId] in phase [phaseId]: its id. */
    fun chance(name: String, customerId: String, phaseId: String = "1", vararg goods: JsonObject): String = post("crm/sales/chance/add", json(
        "name" to name, "customerId" to customerId, "customerName" to "", "salePhaseId" to phaseId, "chanceMoney" to 1000,
        "statementTimeStr" to "2027-01-31").apply { add("chanceGoodsForms", JsonArray().apply { goods.forEach { add(it) } }) }).get("data").asString

    /** A goods line of a chance, as the form sends it (ProductEntity). */
    fun goods(amount: Int, sellPrice: Int) = json("id" to "", "amount" to amount, "sellPrice" to sellPrice, "sumPrice" to amount * sellPrice, "name" to "货品$sellPrice")
}

/** The customer detail, opened with the extras that the customer list gives it. */
fun customerDetail(customerId: String): CustomerDetailActivity =
    Robolectric.buildActivity(CustomerDetailActivity::class.java, Intent(app, CustomerDetailActivity::class.java)
        .putExtra("USER_ID", customerId).putExtra("LEARD_ID", "").putExtra("FROM_SEA", false).putExtra("WECHAT_TYPE", 0)).setup().get()

/** The customer detail of [name], after the [item] of its title-bar "more" menu was clicked. */
fun customerDetailMore(customerId: String, name: String, item: String): CustomerDetailActivity =
    customerDetail(customerId).also {
        it.waitForText(name)
        waitFor { it.customerDetail }     // as openCustomer: the trends tab may show the name first
        it.getTitleBarRightImg().performClick()
        // next() builds the CustomerOperateActivity that the button starts, passing over other
        // started intents; the item is then looked for among the detail's own shown views.
        next<CustomerOperateActivity>()
        it.clickLast(item)
    }

/** Clicks the last shown view with [text] (a popup over the screen comes last), or its nearest clickable parent. */
fun Activity.clickLast(text: String, root: () -> View = { window.decorView }) {
    // Depth-first over shown views, so later children such as a popup's come after earlier ones; a
    // hidden view's whole subtree is skipped.
    fun all(v: View): List<View> = when {
        !v.isShown -> emptyList()
        v is TextView -> if (v.text.toString() == text) listOf(v) else emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
    // Retries until a match is shown, then takes the last one, where clickText takes the first.
    var view = waitFor { all(root()).lastOrNull() }
    // A TextView inside a clickable row isn't clickable itself, so the climb goes to the nearest
    // clickable parent; with none, the topmost view reached is clicked.
    while (!view.isClickable && view.parent is View) view = view.parent as View
    view.performClick()
}

/** Hands the result that [picker] set back to this screen, which started it for a result. */
fun Activity.returnFrom(picker: Activity) {
    // Once the picker is finishing it has the result it returns; Robolectric then matches its
    // starting intent to this screen's request.
    waitFor { picker.isFinishing }
    shadowOf(this).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}
