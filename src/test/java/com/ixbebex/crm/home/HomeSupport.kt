/*
 * Holds helpers shared by the home, report and to-do tests. An Api client logs in over HTTP and
 * posts records straight to Backend.server. Small helpers build JSON, format times and read record
 * fields. UI drivers log in, click the topmost matching text, send a comment, tap a calendar day
 * and find the briefing page. An Api fetches its token once, when it is built, and sends it on
 * every post. Each UI helper first waits through waitFor for the view it needs.
 */
package com.ixbebex.crm.home

import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.fragment.BriefingFragment
import com.ixbebex.crm.fragment.HomeFragment
import com.ixbebex.crm.ui.LoginActivity
import com.ixbebex.crm.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** A user's session on the stand-in, for the records a test needs before the app shows them. */
class Api(phone: String, password: String, tenant: String) {
    /**
     * Logs in as soon as the object is built: phone, password and tenant go as query parameters
     * with no body, and a reply whose code is not 200 makes construction throw.
     */
    private val token: String = call("POST", "sys/user/login", null, mapOf("username" to phone, "password" to password, "tenantId" to tenant))
        .getAsJsonObject("data").get("accessToken").asString

    /**
     * Sends the body as JSON with the stored token and no query parameters; the whole reply object
     * is returned, its payload under data.
     */
    fun post(path: String, body: JsonObject): JsonObject = call("POST", path, body, emptyMap(), token)

    private fun call(method: String, path: String, body: JsonObject?, query: Map<String, String>, token: String? = null): JsonObject {
        // Only values are URL-encoded, and keys are used as they are; for example username to "a
        // b" gives username=a+b.
        val q = query.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        // The query string, with its question mark, is appended only when there is at least one
        // parameter.
        val builder = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path + if (q.isEmpty()) "" else "?$q"))
            .header("Content-Type", "application/json")
            .method(method, HttpRequest.BodyPublishers.ofString(body?.toString() ?: ""))
        // The accessToken header is added only when a token is given, which login does not have.
        token?.let { builder.header("accessToken", it) }
        // Each call builds a new HttpClient and sends synchronously; a reply that is not a JSON
        // object makes parsing throw.
        val answer = JsonParser.parseString(HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        // Any reply whose code field is not 200 throws an IllegalStateException naming the path
        // and the whole reply.
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer
    }
}

/**
 * Builds a flat JsonObject from pairs: null becomes JSON null, numbers and booleans keep their
 * type, lists become arrays of their items' toString, and anything else becomes a string. For
 * example, force to 1 with partakes to a one-item list gives a number field and a one-string
 * array.
 */
fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> add(k, null)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            is List<*> -> add(k, com.google.gson.JsonArray().apply { v.forEach { add(it.toString()) } })
            else -> addProperty(k, v.toString())
        }
    }
}

/**
 * Formats as yyyy-MM-dd HH:mm:ss on a 24-hour clock, dropping fractions of a second and any zone.
 */
fun time(t: LocalDateTime): String = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** The stored value of [key] in a stand-in record, as text. */
fun JsonObject.s(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

/** Logs an existing account in through LoginActivity, as signIn() does without applying: its MainActivity. */
fun loginAs(phone: String, password: String): MainActivity {
    // Builds and shows a new LoginActivity, fills the phone and password, and clicks linearSelect
    // before tvLogin; next() returns the MainActivity the login starts.
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.aetPhoneNumber).setText(phone)
    login.findViewById<EditText>(R.id.aetPassword).setText(password)
    login.findViewById<View>(R.id.linearSelect).performClick()
    login.findViewById<View>(R.id.tvLogin).performClick()
    return next()
}

/** Clicks the LAST shown view whose text is [text] (the topmost popup's), or its nearest clickable parent. */
fun Activity.clickLast(text: String) {
    // Hidden subtrees are skipped, so views of a closed popup never match; children are walked in
    // order, so later-added views come later in the list.
    fun all(v: View): List<View> = when {
        !v.isShown -> emptyList()
        v is TextView && v.text.toString() == text -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
    // waitFor retries until at least one shown TextView has exactly this text, then the last one
    // in walk order is taken.
    var view: View = waitFor { all(window.decorView).lastOrNull() }
    // Climbs to the nearest clickable ancestor, and stops at the top when the parent is no longer
    // a View.
    while (!view.isClickable && view.parent is View) view = view.parent as View
    view.performClick()
}

/** Writes [text] into the comment dialog that is showing and sends it. */
fun sendComment(text: String) {
    // Only the latest dialog counts, and only while it is showing, so a dismissed earlier dialog
    // is never written into.
    val dialog: Dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
    idle(300)       // as a person would, after the dialog has settled
    dialog.findViewById<EditText>(R.id.etInputMessage).setText(text)
    dialog.findViewById<View>(R.id.tvSendMessage).performClick()
}

/** Taps [day] on the home calendar's month grid (weeks start on Sunday), swiping to its month first. */
fun MainActivity.tapDay(day: java.time.LocalDate) {
    val calendar = findViewById<CalendarView>(R.id.calendarView)
    // The CalendarView's second child is used as the month grid; the test waits until it has a
    // width, because every touch point below is a fraction of that width.
    val grid = waitFor { calendar.getChildAt(1).takeIf { it.width > 0 } }
    // Encodes a month as year*12+month, so the month after December still counts up by one: year 1
    // month 12 gives 24 and year 2 month 1 gives 25.
    fun shown() = calendar.currentMonthCalendars[0].let { it.year * 12 + it.month }
    // At most two right-to-left swipes, each meant to advance one month, and none once the shown
    // month has reached the target; so the day must lie in the shown month or up to two months
    // later, or the check below fails.
    repeat(2) {
        if (shown() >= day.year * 12 + day.monthValue) return@repeat
        val t = SystemClock.uptimeMillis()
        val y = grid.height / 2f
        // Drags from 90% to 10% of the grid's width at mid-height, with 20 ms between events.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.width * 0.9f, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, grid.width * 0.5f, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, grid.width * 0.1f, y, 0))
        idle()
    }
    check(shown() == day.year * 12 + day.monthValue) { "the calendar shows another month" }
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so %7 maps Sunday to column 0. For
    // example, a month starting on Wednesday puts day 10 at index 3+9=12, which is row 1, column
    // 5.
    val index = day.withDayOfMonth(1).dayOfWeek.value % 7 + day.dayOfMonth - 1
    val x = (index % 7 + 0.5f) * grid.width / 7f
    // x is the centre of the column; rows are taken as 52 dp high and converted to pixels with the
    // display density, so y is the centre of the row.
    val y = (index / 7 + 0.5f) * 52 * grid.resources.displayMetrics.density
    val t = SystemClock.uptimeMillis()
    grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // A tap is a down and an up at the same point 50 ms apart.
    grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** The home tab's briefing page (its ids also occur on the calendar page). */
val MainActivity.briefing: View
    get() = waitFor {
        // The briefing view is found inside HomeFragment's child fragments; waitFor retries until
        // both fragments exist and the briefing's view has been created.
        supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<BriefingFragment>()?.firstOrNull()?.view
    }
