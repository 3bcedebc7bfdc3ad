/*
 * Tests of the market-activity H5 page: its URL and title, poster sharing, and the QR-code upload
 * that the page triggers through its JavaScript interface. openAction walks to one activity's
 * WebViewActivity, and page and js reach its WebView and the object registered as window.android.
 * The tests call that object through fromJs on a separate thread. They then watch the log, toasts,
 * backend records and the URL last loaded into the WebView for the outcome.
 */
package com.ixbebex.crm.product

import android.app.Activity
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebView
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.ui.ActionJsInterface
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.ui.marketing.action.ActionListActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Main › CRM › 市场活动, then the activity named [name]: its H5 page. */
fun SignedIn.openAction(name: String): WebViewActivity {
    main.clickText("CRM")
    main.clickText("市场活动")
    val list = next<ActionListActivity>()
    list.clickText(name)
    // next takes WebViewActivity from the declared return type.
    return next()
}

/**
 * The WebView is the first child of the webView container, not the container itself.
 */
val WebViewActivity.page: WebView get() = (findViewById<ViewGroup>(R.id.webView)).getChildAt(0) as WebView

/** The object that the H5 page calls as `window.android`. */
val WebViewActivity.js: ActionJsInterface get() = shadowOf(page).getJavascriptInterface("android") as ActionJsInterface

/** Calls [call] as the page's JavaScript does: off the main thread. */
fun fromJs(call: () -> Unit) = Thread(call).apply { start(); join() }

@RunWith(CrmTestRunner::class)
class ActionJobsTest {

    @Test
    fun `L1 an activity of the list opens as its H5 page for this tenant and user`() {
        val user = signIn()
        val web = user.openAction("春季新品体验活动")
        val url = shadowOf(web.page).lastLoadedUrl
        // The URL carries the activity id, the tenant and the user, in that order, plus the
        // help-permission flag.
        assertTrue(url, url.startsWith("https://mini.example/?id=1&tenantId=${user.tenant}&userId="))
        assertTrue(url, url.contains("market_help_permission=true"))
        // The title joins the activity's name with its status in parentheses.
        assertEquals("春季新品体验活动(进行中)", web.titleBarTitle.text.toString())
    }

    @Test
    fun `L2 sharing the poster reaches the share platform, whose failure the page survives`() {
        val user = signIn()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val web = user.openAction("春季新品体验活动")
        // Clears the log so that only this share's messages are searched.
        ShadowLog.clear()
        fromJs { web.js.sharePoster("", "1") }
        // The share's failure shows only as a log under tag TAG starting with share Error; the
        // page must still be open afterwards.
        waitFor { ShadowLog.getLogsForTag("TAG").any { it.msg.startsWith("share Error") } }
        assertTrue(!web.isFinishing)
    }

    @Test
    fun `L2 a poster with the QR code drawn on it goes to the share platform`() {
        val user = signIn()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // A blank 600×900 PNG built in memory is stored as the tenant's poster, so the page has a
        // real image to download and draw the code on.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val poster = Backend.server.baseUrl + "oss/poster/${user.tenant}.png"
        java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(poster)).header("Content-Type", "image/png")
            .PUT(java.net.http.HttpRequest.BodyPublishers.ofByteArray(png)).build(), java.net.http.HttpResponse.BodyHandlers.ofString())
        val web = user.openAction("春季新品体验活动")
        ShadowLog.clear()
        fromJs { web.js.sharePoster(poster, "1") }
        waitFor { ShadowLog.getLogsForTag("TAG").any { it.msg.startsWith("share Error") } }
    }

    @Test
    fun `L2 without WeChat the poster share asks to install it`() {
        val user = signIn()
        val web = user.openAction("春季新品体验活动")
        // Without the package registered, the share ends in a toast asking to install it.
        fromJs { web.js.sharePoster("", "1") }
        waitFor { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
    }

    @Test
    fun `L2 a QR code picked on the H5 page is uploaded, saved as mine and handed back to the page`() {
        val user = signIn()
        val web = user.openAction("春季新品体验活动")
        fromJs { web.js.nativeChooseFile() }
        // The page's file request opens the same album sheet that native screens use.
        web.clickText("从相册选择")
        // The picker is taken as an activity started for a result and answered with a temporary
        // 20×20 PNG in the selector's result format.
        val picker = waitFor { shadowOf(app).nextStartedActivityForResult }
        val image = File.createTempFile("qrcode", ".png").apply {
            outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val picked = LocalMedia().apply { path = image.path; realPath = image.path; mimeType = "image/png" }
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picked)))
        // The upload must end up as the qrcode field of a user record; the first record that has
        // one is taken.
        val me = waitFor { Backend.server.records(user.tenant, "user").firstOrNull { it.has("qrcode") } }
        val url = me.get("qrcode").asString
        // The stored URL is handed back by loading a javascript: URL that calls chooseSuccess with
        // it.
        waitFor { shadowOf(web.page).lastLoadedUrl == "javascript:chooseSuccess('$url')" }
    }
}
