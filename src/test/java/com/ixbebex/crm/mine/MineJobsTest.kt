/*
 * End-to-end Robolectric tests for the Mine tab, messages, the help center, settings and the
 * app-update dialog, each driving real activities against Backend.server. Every test starts from
 * signIn(), moves between screens by clicking visible text, and takes each newly started activity
 * with next<T>(). Each test then checks both what is shown and what the backend stored for the
 * user's tenant. Some tests first seed data through Client, acting as a second account of the same
 * tenant, so that the signed-in user receives a system message about it. Tests that change the
 * offered app version restore the current one in finally, so that later sign-ins are not offered
 * an update.
 */
package com.ixbebex.crm.mine

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.WebView
import com.ixbebex.crm.entity.HelpCenterBean
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.Robolectric
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonObject
import com.flyco.tablayout.CommonTabLayout
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.im.acitivty.NoticeAnnouncementActivity
import com.ixbebex.crm.im.acitivty.NoticeAnnouncementDetailActivity
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.me
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.openSystemMessage
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.ui.mine.AboutAppActivity
import com.ixbebex.crm.ui.mine.FeedbackSuccessActivity
import com.ixbebex.crm.ui.mine.HelpCenterNewActivity
import com.ixbebex.crm.ui.mine.HelpCenterNewDetailActivity
import com.ixbebex.crm.ui.mine.HelpCenterNewSearchActivity
import com.ixbebex.crm.ui.mine.MessagePushActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.ui.mine.SuggestionFeedbackActivity
import com.ixbebex.crm.ui.mine.WorkingStateActivity
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class MineJobsTest {

    @Test
    fun `P1 an announcement stored on the stand-in is read`() {
        // The detail screen must show both the title and a second seeded string before the test
        // passes; waitForText allows for the detail loading after the screen opens.
        val user = signIn()
        user.main.clickText("消息")
        user.main.clickText("通知公告")
        val list = next<NoticeAnnouncementActivity>()
        list.clickText("移动端使用指南")
        val detail = next<NoticeAnnouncementDetailActivity>()
        detail.waitForText("移动端使用指南")
        detail.waitForText("系统管理员")
    }

    @Test
    fun `P1 unread announcements badge the message tab until they are read`() {
        val user = signIn()
        val tabs = user.main.findViewById<CommonTabLayout>(R.id.tabMain)
        // Index 3 of tabMain is the message tab; its badge must be visible and read 2, the number
        // of unread announcements, before anything is opened.
        waitFor { tabs.getMsgView(3).isShown && tabs.getMsgView(3).text == "2" }
        user.main.clickText("消息")
        user.main.clickText("通知公告")
        // Only the list is opened and no detail, so reaching the list alone has to mark the
        // announcements read.
        next<NoticeAnnouncementActivity>().waitForText("移动端使用指南")
        // readBy holds reader ids as one comma-separated string, and a missing field counts as
        // empty; split compares whole ids, so with readBy "12,345" an id of "34" does not match.
        waitFor { Backend.server.records(user.tenant, "announcement").all { user.me().get("id").asString in (it.get("readBy")?.asString ?: "").split(",") } }
        // The badge must go away once the backend holds the reads, without the tab being reopened.
        waitFor { !tabs.getMsgView(3).isShown }
    }

    @Test
    fun `P2 a system message opens the to-do it is about`() {
        val user = signIn()
        // The colleague's number is 139 followed by the last 8 digits of the user's phone, so it
        // is tied to this test's user.
        Backend.server.addColleague(user.tenant, "139" + user.phone.takeLast(8), "李四")
        // The to-do is created with the colleague's token, so that someone other than the
        // signed-in user is its author.
        val token = Client.login("139" + user.phone.takeLast(8), "abc123456", user.tenant)
        // partakes names the signed-in user by id; the to-do's id from the answer is kept to check
        // which record the message opens.
        val todo = Client.post("work/office/backlog/add", token, JsonObject().apply {
            addProperty("title", "季度复盘"); addProperty("partakes", user.me().get("id").asString)
            addProperty("backlogTime", "2030-01-01 09:00:00")
        }).getAsJsonObject("data").get("id").asString
        user.openSystemMessage("季度复盘")
        val detail = next<ToDoDetailActivity>()
        // The system message must open exactly the created to-do, passed in the DETAIL_ID extra.
        assertEquals(todo, detail.intent.getStringExtra("DETAIL_ID"))
    }

    @Test
    fun `P2 a receipt submitted for audit opens from its system message`() {
        val user = signIn()
        val phone = "139" + user.phone.takeLast(8)
        Backend.server.addColleague(user.tenant, phone, "李四")
        val token = Client.login(phone, "abc123456", user.tenant)
        val contract = Client.post("crm/sales/contract/add", token, JsonObject().apply { addProperty("name", "年度维保合同") })
            .getAsJsonObject("data").get("id").asString
        // The receipt's id is read back from the backend because the add-verify answer is not
        // used; single() fails if the tenant holds any other receipt.
        Client.post("crm/sales/receipt/add-verify", token, JsonObject().apply { addProperty("contractId", contract); addProperty("price", "1000") })
        val receipt = Backend.server.records(user.tenant, "receipt").single().get("id").asString
        Client.post("crm/sales/receipt/submit", token, JsonObject().apply { addProperty("id", receipt) })
        // Submitting the receipt is what produces the message with the audit request text that is
        // clicked here.
        user.openSystemMessage("请审核")
        val detail = next<ReceivableOrderDetailActivity>()
        assertEquals(receipt, detail.intent.getStringExtra("ORDER_ID"))
    }

    @Test
    fun `Q1 a help article is found by search and read`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("帮助中心")
        val center = next<HelpCenterNewActivity>()
        center.waitForText("如何新建客户")
        // The search icon opens the search screen; pressing tvSearch starts a second
        // HelpCenterNewSearchActivity holding the results, which next picks up.
        center.findViewById<View>(R.id.img_search_help_center).performClick()
        val search = next<HelpCenterNewSearchActivity>()
        search.findViewById<EditText>(R.id.etInput).setText("跟进")
        search.findViewById<View>(R.id.tvSearch).performClick()
        val results = next<HelpCenterNewSearchActivity>()
        results.waitForText("如何写跟进记录")
        // Results must be filtered by the query: an article that does not match it is absent.
        assertFalse(results.texts.any { it.contains("如何新建客户") })
        results.clickText("如何写跟进记录")
        val article = next<HelpCenterNewDetailActivity>()
        // The article arrives as a serialized HelpCenterBean under help_center; its shareUrl is
        // both what the WebView loads and what gets shared.
        val bean = article.intent.getSerializableExtra("help_center") as HelpCenterBean
        assertEquals("如何写跟进记录", bean.title)
        // The WebView is looked up as the first child of web_layout, and its shadow records the
        // last URL loaded into it.
        assertEquals(bean.shareUrl, shadowOf(article.findViewById<android.view.ViewGroup>(R.id.web_layout).getChildAt(0) as WebView).lastLoadedUrl)
        // Fetches shareUrl directly to check that the served page holds the article's body text.
        assertTrue(java.net.URL(bean.shareUrl).readText().contains("点「写跟进」"))
        // Shared to WeChat: the share stand-in reaches no platform and reports the failure.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        article.findViewById<View>(R.id.tv_share).performClick()
        article.findViewById<View>(R.id.tv_wx).performClick()
        // The failure toast is awaited rather than checked at once, since it comes after the click
        // returns.
        waitFor { ShadowToast.getTextOfLatestToast() == "分享失败" }
    }

    @Test
    fun `U1 the mine tab shows my name and clears the cache`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.waitForText("张三")
        // 200,000 bytes are written into cacheDir after the tab is already shown.
        java.io.File(app.cacheDir, "junk.bin").writeBytes(ByteArray(200_000))
        // Pausing and resuming the main activity, as returning to it would, lets it see the new
        // file before the clear.
        user.main.comeBack()
        user.main.clickText("清除缓存")
        user.main.clickText("确定")
        // Clearing must delete the files in cacheDir itself, not only reset the shown size.
        assertFalse(java.io.File(app.cacheDir, "junk.bin").exists())
    }

    @Test
    fun `U2 a new avatar is uploaded and stored`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("设置")
        val settings = next<SettingActivity>()
        settings.findViewById<View>(R.id.imgAvatar).performClick()
        settings.clickText("从相册选择")
        // Choosing the album starts an outside picker; its intent is taken from the application's
        // queue of started activities and answered with pickedPicture(), as the picker would.
        val pick = waitFor { shadowOf(app).nextStartedActivity }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, pickedPicture())
        // takeIf turns an empty avatar into null, which keeps the wait going until the saved URL
        // arrives.
        val avatar = waitFor { user.me().get("avatar").asString.takeIf { it.isNotEmpty() } }
        // The avatar must sit on the backend's file store (baseUrl + oss/), so the picture was
        // uploaded before the profile was saved; the URL is the assertion message.
        assertTrue(avatar, avatar.startsWith(Backend.server.baseUrl + "oss/"))
    }

    @Test
    fun `U3 a working status set shows on my profile`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("工作状态")
        val form = next<WorkingStateActivity>()
        form.clickText("出差中")
        // The validity period comes from a picker opened on llStateValidTime; the 2小时 choice must
        // be stored as TWO_HOUR.
        form.findViewById<View>(R.id.llStateValidTime).performClick()
        form.clickText("2小时")
        form.clickText("确定")
        form.clickText("保存")
        waitFor { user.me().get("workStatus").asString == "出差中" }
        // Read only after workStatus has arrived, so both fields come from the same save.
        assertEquals("TWO_HOUR", user.me().get("workStatusPeriod").asString)
        // Saving closes the form; the main activity is then resumed by hand so the Mine tab shows
        // the new status.
        waitFor { form.isFinishing }
        user.main.comeBack()
        user.main.waitForText("出差中")
    }

    @Test
    fun `U3 a status without a validity period is refused`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("工作状态")
        val form = next<WorkingStateActivity>()
        form.findViewById<EditText>(R.id.etInputState).setText("在家办公")
        form.clickText("保存")
        // Checked at once after the click, so the refusal happens on the client, and workStatus
        // stays an empty string on the backend.
        assertEquals("请选择状态有效期", ShadowToast.getTextOfLatestToast())
        assertEquals("", user.me().get("workStatus").asString)
    }

    @Test
    fun `U4 the call reminder switch is saved`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("设置")
        val settings = next<SettingActivity>()
        val switch = settings.findViewById<SwitchCompat>(R.id.scCallRemind)
        // Each click toggles the switch and saves it at once: callRemind goes from 0 to 1, and
        // back to 0 on the second click.
        switch.performClick()
        waitFor { user.me().get("callRemind").asInt == 1 }
        switch.performClick()
        waitFor { user.me().get("callRemind").asInt == 0 }
    }

    @Test
    fun `U5 a newer version is downloaded and handed to the installer`() {
        val user = signIn()
        // A 4096-byte body whose bytes run 0, 1, … 127, -128 … (toByte wraps), so the download has
        // content; putFile returns the URL it is served from.
        val apk = Client.putFile("crm-9.9.9.apk", ByteArray(4096) { it.toByte() })
        // Offers version 9.9.9 with code 999 and that file; finally restores AppInfo.appVersion
        // with code 0 and no file.
        Backend.server.setAppVersion("9.9.9", 999, apk)
        try {
        user.main.clickText("我的")
        user.main.clickText("设置")
        val settings = next<SettingActivity>()
        // Grants the right to request package installs, so the flow can end at the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The downloader's service, bound as the system would bind it.
        val downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        // Mapping the downloader's component to this binder makes the app's bindService reach the
        // service built above, inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), downloads.onBind(Intent()))
        settings.findViewById<View>(R.id.llVersionUpdate).performClick()
        settings.waitForText("9.9.9")
        // The same ensure button first starts the download and, once its label reads 点击安装, opens
        // the installer.
        settings.findViewById<View>(R.id.linearEnsure).performClick()
        settings.waitForText("点击安装")
        settings.findViewById<View>(R.id.linearEnsure).performClick()
        // Other started activities are skipped; only an ACTION_VIEW intent counts as the installer
        // launch.
        val install = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        } finally {
            Backend.server.setAppVersion(AppInfo.appVersion, 0, "")
        }
    }

    @Test
    fun `U5 a skipped version is not offered again at start, unless it is forced`() {
        val apk = Client.putFile("crm-9.9.8.apk", ByteArray(1024))
        Backend.server.setAppVersion("9.9.8", 998, apk)
        try {
            val first = signIn()
            // With a newer version on the backend, the dialog appears on the main screen right
            // after sign-in.
            first.main.waitForText("9.9.8")
            // Skipping closes the dialog, so linearEnsure is gone from the main screen.
            first.main.findViewById<View>(R.id.tvNoUpdate).performClick()
            assertEquals(null, first.main.findViewById<View>(R.id.linearEnsure))
            val second = signIn()
            // Absence cannot be waited for, so 1.5 s of idling gives a dialog time to appear
            // before the check that none did.
            idle(1500)
            assertEquals(null, second.main.findViewById<View>(R.id.linearEnsure))
            // The same version made forced must show again despite the skip, and without the skip
            // button.
            Backend.server.setAppVersion("9.9.8", 998, apk, force = true)
            val third = signIn()
            third.main.waitForText("9.9.8")
            assertFalse(third.main.findViewById<View>(R.id.tvNoUpdate).isShown)
        } finally {
            Backend.server.setAppVersion(AppInfo.appVersion, 0, "")
        }
    }

    @Test
    fun `U5 no dialog when the version is current`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("设置")
        val settings = next<SettingActivity>()
        settings.findViewById<View>(R.id.llVersionUpdate).performClick()
        // With the version left as current, the check ends in a toast, and no dialog is added.
        waitFor { ShadowToast.getTextOfLatestToast() == "当前已经是最新版啦~" }
        assertEquals(null, settings.findViewById<View>(R.id.linearEnsure))
    }

    @Test
    fun `U6 feedback with a picture is received`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("意见反馈")
        val form = next<SuggestionFeedbackActivity>()
        // radioButton1 picks a feedback type, which the refusal test shows is required.
        form.findViewById<View>(R.id.radioButton1).performClick()
        form.findViewById<EditText>(R.id.etInputContent).setText("客户列表加载太慢了")
        form.findViewById<View>(R.id.imgDefaultPicture).performClick()
        val pick = waitFor { shadowOf(app).nextStartedActivity }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, pickedPicture())
        form.findViewById<View>(R.id.tvSubmit).performClick()
        next<FeedbackSuccessActivity>()
        // single() requires exactly one stored feedback; its JSON must hold the text and a
        // file-store URL for the uploaded picture.
        val feedback = Backend.server.records(user.tenant, "feedback").single()
        assertTrue(feedback.toString(), feedback.toString().contains("客户列表加载太慢了"))
        assertTrue(feedback.toString(), feedback.toString().contains(Backend.server.baseUrl + "oss/"))
    }

    @Test
    fun `U6 feedback without a type or too short is refused`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("意见反馈")
        val form = next<SuggestionFeedbackActivity>()
        // The text has 2 characters, below the 5-character minimum; the type is checked before the
        // length, so the first submit names the type.
        form.findViewById<EditText>(R.id.etInputContent).setText("太慢")
        form.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.radioButton3).performClick()
        form.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("反馈内容至少5个字，最多500字", ShadowToast.getTextOfLatestToast())
        // Neither refused submit may store anything on the backend.
        assertTrue(Backend.server.records(user.tenant, "feedback").isEmpty())
    }

    @Test
    fun `U7 about shows the version and opens the privacy policy, push preferences open`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("消息推送")
        next<MessagePushActivity>().waitForText("消息推送")
        // The push screen stays open; the main activity's 设置 entry is clicked again without
        // closing it.
        user.main.clickText("设置")
        val settings = next<SettingActivity>()
        settings.findViewById<View>(R.id.llAboutApp).performClick()
        val about = next<AboutAppActivity>()
        // Only the prefix of the label is matched, so the test does not depend on the build's
        // version.
        about.waitForText("版本号 v")
        about.findViewById<View>(R.id.tvSecurityProtocol).performClick()
        val policy = next<WebViewActivity>()
        // The privacy policy opens in WebViewActivity with its address in the PARAMS_URL extra.
        assertTrue(policy.intent.getStringExtra("PARAMS_URL")!!.contains("policy/privacy"))
    }
}
