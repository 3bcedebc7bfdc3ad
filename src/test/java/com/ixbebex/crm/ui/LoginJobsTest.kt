/*
 * Tests the way into and out of the app: launcher and user agreement, guide, login, enterprise
 * choice, password reset, trial application, logout, and the stop screen of an expired or stopped
 * tenant. Screens are built with Robolectric and followed through the intents the app starts. The
 * server is set up or inspected directly through Backend. Checks are made on screens, on Token and
 * cached user data, and on stored records. Where nothing should happen, a test lets real time pass
 * with idle() before asserting that no activity was started.
 */
package com.ixbebex.crm.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.BackendServer
import com.flyco.tablayout.CommonTabLayout
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.im.acitivty.MessageDialog
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.ui.home.TenantStopActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.util.UserCacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(CrmTestRunner::class)
class LoginJobsTest {

    @Before
    fun closedStopScreens() {
        // A finished TenantStopActivity clears the flag in onDestroy, which Robolectric doesn't run between tests.
        App.overdueShow = false
    }

    /** Starts the launcher as the home screen does; accepts the user agreement if it asks. */
    private fun launch(): SplashActivity {
        // A launcher intent as the home screen sends it, aimed at SplashActivity.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Each step is a safe call, so with no agreement dialog shown nothing is clicked.
        agreement(splash)?.dialog?.findViewById<View>(R.id.tv_in)?.performClick()
        return splash
    }

    /**
     * Looked up by fragment tag; null when the dialog isn't shown.
     */
    private fun agreement(splash: SplashActivity) =
        splash.supportFragmentManager.findFragmentByTag("UserAgreementDialog") as DialogFragment?

    /** Types as a user does, a key at a time (the phone fields group the digits as they come). */
    private fun EditText.type(text: String) = text.forEach { append(it.toString()) }

    /**
     * Ticks the agreement before tapping login, the same order signIn() uses.
     */
    private fun login(login: LoginActivity, phone: String, password: String) {
        login.findViewById<EditText>(R.id.aetPhoneNumber).setText(phone)
        login.findViewById<EditText>(R.id.aetPassword).setText(password)
        login.findViewById<View>(R.id.linearSelect).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
    }

    /** Like next(), but the controller, so that a finished screen can be destroyed as the system would. */
    private inline fun <reified T : Activity> nextController(): ActivityController<T> {
        val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == T::class.java.name } }
        // Left as the controller so the test can pause, stop and destroy the screen later.
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    /** The activities the app starts until (and with) one of [T]. */
    private inline fun <reified T : Activity> startedUntil(): List<String> {
        val started = mutableListOf<String>()
        // Each popped class name is kept, the matching one too; an empty queue gives null, which
        // never equals the name, so waiting goes on.
        waitFor { shadowOf(app).nextStartedActivity?.component?.className?.also { started += it } == T::class.java.name }
        return started
    }

    /**
     * Returns the raw answer body with no code check; the token is that of the last login.
     */
    private fun post(path: String, body: String): String {
        val request = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path)).header("Content-Type", "application/json")
            .header("accessToken", Token.accessToken).POST(HttpRequest.BodyPublishers.ofString(body)).build()
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
    }

    @Test
    fun `A1 a new user's launcher asks for the agreement, then the guide leads to login and to the trial`() {
        Token.refreshToken = "" // a new install: nothing of an earlier test's login
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // The !! fail the test if no agreement dialog appears on a new install.
        agreement(splash)!!.dialog!!.findViewById<View>(R.id.tv_in).performClick()
        val guide = next<GuideActivity>()
        // The launcher finishes once it has started the guide.
        assertTrue(splash.isFinishing)

        // The guide stays open after starting login, so its trial entry can be tapped next.
        guide.findViewById<View>(R.id.tvLogin).performClick()
        next<LoginActivity>()
        guide.findViewById<View>(R.id.llFreeUse).performClick()
        next<ApplyTrialActivity>()
    }

    @Test
    fun `A1 declining the agreement closes the app`() {
        Token.refreshToken = ""
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        agreement(splash)!!.dialog!!.findViewById<View>(R.id.tv_out).performClick()
        // Lets any finish or start happen before the checks.
        idle()
        assertTrue(splash.isFinishing)
        // Not even the guide is started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `A1 a user still logged in goes from the launcher straight to the main screen`() {
        // signIn leaves its tokens in place, so the launcher goes straight on to the main screen.
        signIn()
        launch()
        next<MainActivity>()
    }

    @Test
    fun `A2 a trial account logs in and lands on the main screen`() {
        val user = signIn()
        assertFalse(user.main.isFinishing)
    }

    @Test
    fun `A2 the main screen starts with its five tabs and shows the forced reminders that are due`() {
        val user = signIn()
        assertEquals(5, user.main.findViewById<CommonTabLayout>(R.id.tabMain).tabCount)
        assertTrue(user.main.texts.containsAll(listOf("首页", "CRM", "工作", "消息", "我的")))

        // One minute in the past, in the pattern sent as backlogTime, so the item is already due.
        val due = LocalDateTime.now().minusMinutes(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // Sent with the signed-in user's token; force is "1" for a forced reminder.
        post("work/office/backlog/add", """{"title":"回访张总","force":"1","remind":"0","backlogTime":"$due"}""")
        // A new launch after the item exists brings the main screen and then the reminder dialog.
        launch()
        next<MainActivity>()
        next<MessageDialog>()
        // Exactly the one title is listed.
        assertEquals(listOf("回访张总"), CrmApp._isntance.messageNotice)
    }

    @Test
    fun `A2 a wrong password or an unticked agreement gets no session`() {
        val phone = Backend.newPhone()
        val password = Backend.applyForTrial(phone)
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.aetPhoneNumber).setText(phone)
        screen.findViewById<EditText>(R.id.aetPassword).setText(password)
        screen.findViewById<View>(R.id.tvLogin).performClick() // agreement not ticked
        // Lets the refused attempt play out before the second.
        idle(1000)
        // login() ticks the agreement, so this attempt fails only on the password.
        login(screen, phone, password + "x")
        idle(2000)
        // Neither attempt stored an access token or opened a screen.
        assertEquals("", Token.accessToken)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `A3 a phone in two enterprises chooses one and lands in it`() {
        val phone = Backend.newPhone()
        val password = Backend.applyForTrial(phone, company = "甲方企业")
        val other = Backend.newPhone()
        Backend.applyForTrial(other, company = "乙方企业")
        val second = Backend.tenantOf(other)
        // Adds this phone, with the same password, as a user of the second tenant, so it belongs
        // to two enterprises.
        Backend.server.addColleague(second, phone, "李四", password)

        login(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), phone, password)
        // With two tenants, login opens the enterprise choice rather than the main screen.
        val select = next<EnterpriseSelectTabActivity>()
        select.clickText("乙方企业")
        next<MainActivity>()
        // The cached tenant is the chosen one, while the cached user is still this phone.
        assertEquals(second, UserCacheUtil.getTenantId())
        assertEquals(phone, UserCacheUtil.userData.phone)
    }

    @Test
    fun `A4 a forgotten password is reset by SMS code and the new one logs in`() {
        val phone = Backend.newPhone()
        Backend.applyForTrial(phone)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgetPassword).performClick()
        val forget = next<ForgetPasswordActivity>()
        forget.findViewById<EditText>(R.id.aetPhoneNumber).type(phone)
        // The trial's code is kept so that the wait below accepts only a code sent after it.
        val applyCode = Backend.server.lastSmsCode(phone)
        forget.findViewById<View>(R.id.tvCountdown).performClick()
        // Returns the new code once the server records one that differs from the trial's.
        val code = waitFor { Backend.server.lastSmsCode(phone)?.takeIf { it != applyCode } }
        forget.findViewById<EditText>(R.id.aetVerificationCode).setText(code)
        forget.findViewById<View>(R.id.tvNext).performClick()
        val reset = next<ResetPasswordActivity>()
        reset.findViewById<EditText>(R.id.aetNewPassword).setText("xin2024pw")
        reset.findViewById<EditText>(R.id.aetConfirmPassword).setText("xin2024pw")
        reset.findViewById<View>(R.id.tvReset).performClick()
        // Reset leads back to login; next() takes LoginActivity from login()'s parameter type.
        login(next(), phone, "xin2024pw")
        next<MainActivity>()
    }

    @Test
    fun `A4 a wrong SMS code or a password of digits only is refused`() {
        val phone = Backend.newPhone()
        val password = Backend.applyForTrial(phone)
        val forget = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        forget.findViewById<EditText>(R.id.aetPhoneNumber).type(phone)
        val applyCode = Backend.server.lastSmsCode(phone)
        forget.findViewById<View>(R.id.tvCountdown).performClick()
        // Waits for the code this tap sends, so a real code exists that the typed one fails to
        // match.
        waitFor { Backend.server.lastSmsCode(phone) != applyCode }
        forget.findViewById<EditText>(R.id.aetVerificationCode).setText("000000") // codes are 100000..999999
        forget.findViewById<View>(R.id.tvNext).performClick()
        idle(2000)
        // A wrong code opens no reset screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // Opened directly with the real last code, so only the password rule is tested here.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, Intent(app, ResetPasswordActivity::class.java)
            .putExtra("PHONE_NUMBER", phone).putExtra("VERIFICATION_CODE", Backend.server.lastSmsCode(phone))
            .putExtra("tenantId", Backend.tenantOf(phone))).setup().get()
        reset.findViewById<EditText>(R.id.aetNewPassword).setText("12345678")
        reset.findViewById<EditText>(R.id.aetConfirmPassword).setText("12345678")
        reset.findViewById<View>(R.id.tvReset).performClick()
        idle(1000)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // The stored password is still the one the trial gave.
        assertEquals(password, Backend.server.records(Backend.tenantOf(phone), "user").single().get("password").asString)
    }

    @Test
    fun `A5 a trial applied for on the form gives an account that logs in`() {
        val phone = Backend.newPhone()
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.llFreeUse).performClick()
        val form = next<ApplyTrialActivity>()
        form.findViewById<EditText>(R.id.aetEnterprise).setText("星辰科技")
        form.findViewById<EditText>(R.id.aetUserName).setText("王五")
        form.findViewById<EditText>(R.id.aetPhoneNumber).type(phone)
        form.findViewById<View>(R.id.tvCountdown).performClick()
        // The code is typed only after the server has recorded one for this phone.
        form.findViewById<EditText>(R.id.aetVerificationCode).setText(waitFor { Backend.server.lastSmsCode(phone) })
        form.findViewById<View>(R.id.tvSubmitApplication).performClick()

        val done = next<ApplyTrialSuccessActivity>()
        val tenant = Backend.tenantOf(phone)
        // The enterprise name becomes the new tenant's one department.
        assertEquals("星辰科技", Backend.server.records(tenant, "depart").single().get("departName").asString)
        val password = Backend.server.records(tenant, "user").single().get("password").asString
        // The success screen shows the phone and the password the server stored.
        assertTrue(done.texts.any { it.contains(phone) } && done.texts.any { it.contains(password) })

        done.findViewById<View>(R.id.btn_experience).performClick()
        val login = next<LoginActivity>()
        // Login opens with both fields already filled in from the application.
        assertEquals(phone, login.findViewById<TextView>(R.id.aetPhoneNumber).text.toString())
        assertEquals(password, login.findViewById<TextView>(R.id.aetPassword).text.toString())
        login.findViewById<View>(R.id.linearSelect).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        next<MainActivity>()
    }

    @Test
    fun `A5 a phone that already has an account is told so and gets no second trial`() {
        val phone = Backend.newPhone()
        Backend.applyForTrial(phone)
        val form = Robolectric.buildActivity(ApplyTrialActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.aetPhoneNumber).type(phone)
        form.findViewById<View>(R.id.tvCountdown).performClick()
        // The ?. gives null while no toast has been shown, which waitFor treats as not done.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("已申请过") }
        // The tenant still has only the first account.
        assertEquals(1, Backend.server.records(Backend.tenantOf(phone), "user").size)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `A6 logging out from the settings ends on the guide and the launcher no longer opens the main screen`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.findViewById<View>(R.id.llSetting).performClick()
        val settings = next<SettingActivity>()
        settings.findViewById<View>(R.id.tvExitLogin).performClick()
        // Confirms in the dialog that the exit button opens.
        settings.clickText("确定退出")
        next<GuideActivity>()
        // Logging out clears the refresh token and finishes the main screen.
        assertEquals("", Token.refreshToken)
        assertTrue(user.main.isFinishing)

        // With no refresh token the launcher now leads to the guide.
        launch()
        next<GuideActivity>()
    }

    @Test
    fun `A7 when the trial is over the next call opens the stop screen, and logging in again is refused`() {
        val user = signIn()
        // Moving the tenant's dates back one day more than the trial length puts the trial's end
        // in the past.
        Backend.server.moveTenantDates(user.tenant, -BackendServer.TRIAL_DAYS - 1)
        // Opening this tab makes a server call, which brings up the stop screen.
        user.main.clickText("我的")
        val stop = nextController<TenantStopActivity>()
        idle(1500) // its tenant list comes back
        stop.get().findViewById<View>(R.id.btnRenewal).performClick()
        // Renewal finishes both the stop screen and the main screen behind it.
        assertTrue(user.main.isFinishing && stop.get().isFinishing)
        // Destroyed as the system would do it, so that its onDestroy runs before the next login.
        stop.pause().stop().destroy()

        val login = next<LoginActivity>()
        login(login, user.phone, user.password)
        // Login on the expired tenant reaches the stop screen again without passing through the
        // main screen, and the login screen stays open.
        assertFalse(MainActivity::class.java.name in startedUntil<TenantStopActivity>())
        assertFalse(login.isFinishing)
    }

    @Test
    fun `A7 a user of two enterprises whose tenant stopped is offered the enterprise choice`() {
        val phone = Backend.newPhone()
        val password = Backend.applyForTrial(phone, company = "丙方企业")
        val other = Backend.newPhone()
        Backend.applyForTrial(other, company = "丁方企业")
        // Makes the phone a user of the other tenant too, so login offers a choice.
        Backend.server.addColleague(Backend.tenantOf(other), phone, "赵六", password)
        login(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), phone, password)
        next<EnterpriseSelectTabActivity>().clickText("丙方企业")
        val main = next<MainActivity>()

        // Only the chosen enterprise is stopped; the other one stays active.
        Backend.server.stopTenant(Backend.tenantOf(phone))
        main.clickText("我的")
        val stop = next<TenantStopActivity>()
        idle(1500)
        // Renewal here leads to the enterprise choice, which lists both enterprises.
        stop.findViewById<View>(R.id.btnRenewal).performClick()
        val select = next<EnterpriseSelectTabActivity>()
        assertTrue(select.texts.containsAll(listOf("丙方企业", "丁方企业")))
    }

    @Test
    fun `A7 a stopped tenant's user is sent from the launcher to the stop screen`() {
        val user = signIn()
        Backend.server.stopTenant(user.tenant)
        // The launcher still opens the main screen, and the stop screen follows it.
        launch()
        next<MainActivity>()
        next<TenantStopActivity>()
    }
}
