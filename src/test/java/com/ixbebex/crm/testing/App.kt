/*
 * Lets tests drive the app under Robolectric as a user would: sign in, wait, read the shown texts
 * and click them. All waiting advances the main looper's clock in 20 ms steps while real time
 * passes. This lets posted UI work run and lets answers from the backend server's threads arrive.
 * next() turns the intents the app starts into live activities, and that is how each screen after
 * the first is opened.
 */
package com.ixbebex.crm.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.im.acitivty.MessageSystemActivity
import com.ixbebex.crm.ui.LoginActivity
import com.ixbebex.crm.ui.MainActivity
import io.rong.imlib.RongIMClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: CrmApp get() = RuntimeEnvironment.getApplication() as CrmApp

/** Lets the main looper run (20 ms of its clock a turn) until [what] gives a value other than null or false. */
fun <T> waitFor(timeoutMs: Long = 60_000, what: () -> T?): T {
    // The limit is real time, 60 s by default, not looper time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val value = what()
        // false counts as not yet, so a Boolean check can be waited for; waitFor { x.isEmpty() }
        // then returns true.
        if (value != null && value != false) return value
        // The check follows an attempt, so even a zero timeout tries once.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(5)
    }
}

/** Lets 1.5 s of real time pass: PictureSelector's ToastUtils shows no toast within that time of its last one, which a test before may have shown. */
fun toastUtilsReady() = Thread.sleep(1500)

/** Lets the main looper run for [ms] of real time, while the app's calls to the stand-in come back. */
fun idle(ms: Long = 300) {
    // Unlike waitFor it has no condition; tests use it before asserting that something did not
    // happen.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/** Creates, as the system would, the activity of the next intent that the app starts for [T] (others are passed over). */
inline fun <reified T : Activity> next(): T {
    // Each nextStartedActivity call removes an intent from the queue, so intents for other classes
    // are lost: if the app started A then B, next<B>() leaves nothing for a later next<A>().
    val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == T::class.java.name } }
    // setup() takes the activity through create, start and resume and makes it visible.
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** An account of a new trial tenant, logged in through LoginActivity, and the MainActivity that the login opened, once its IM client is connected as this account (not still as the last test's). */
class SignedIn(val phone: String, val password: String, val tenant: String, val main: MainActivity)

fun signIn(phone: String = Backend.newPhone()): SignedIn {
    val password = Backend.applyForTrial(phone)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.aetPhoneNumber).setText(phone)
    login.findViewById<EditText>(R.id.aetPassword).setText(password)
    /**
     * Ticks the user agreement, without which the login gets no session.
     */
    login.findViewById<View>(R.id.linearSelect).performClick()
    login.findViewById<View>(R.id.tvLogin).performClick()
    /**
     * next() takes MainActivity from the parameter type of SignedIn.
     */
    val signedIn = SignedIn(phone, password, Backend.tenantOf(phone), next())
    val id = signedIn.me().get("id").asString
    /**
     * The id comes from the server's stored user record of this phone; the IM client must report
     * it before the test goes on.
     */
    waitFor { RongIMClient.getInstance().currentUserId == id }
    return signedIn
}

/** The stored record of the signed-in user. */
fun SignedIn.me(): JsonObject = Backend.server.records(tenant, "user").first { it.get("phone").asString == phone }

/** Main › 消息 › 系统消息, where the message that contains [text] is clicked. */
fun SignedIn.openSystemMessage(text: String) {
    main.clickText("消息")
    main.clickText("系统消息")
    val list = next<MessageSystemActivity>()
    list.waitForText(text)
    // clickText needs the exact text, so the first shown text containing [text] is clicked in
    // full.
    list.clickText(list.texts.first { it.contains(text) })
}

/** The texts of the shown TextViews under this view, in layout order. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

val Activity.texts: List<String> get() = window.decorView.texts()

/** Waits until a shown text of the activity contains [text]. */
fun Activity.waitForText(text: String) {
    waitFor { texts.any { it.contains(text) } }
}

/** Clicks the shown view whose text is [text], or its nearest clickable parent. */
fun Activity.clickText(text: String) {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        // Depth-first, and the first match wins.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var view: View = waitFor { find(window.decorView) }
    while (!view.isClickable && view.parent is View) view = view.parent as View
    view.performClick()
}
