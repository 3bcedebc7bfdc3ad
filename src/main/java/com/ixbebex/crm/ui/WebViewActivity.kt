/*
 * Hosts a web page in an X5 WebView with a title bar, a progress bar and a JavaScript bridge named
 * android, and connects two flows that start outside the page. When the share LiveData succeeds,
 * createBitmap loads the returned QR image and, if postUrl is set, draws it onto that poster;
 * shareWX then sends the result with a 0.3-scale thumbnail through the UMeng share SDK. When an
 * image picked with request code 188 uploads to OSS, its returned code is kept in querCode and
 * sent through uploadQrcode. On success it is passed back to the page by calling chooseSuccess.
 * Back navigation walks web history before finishing, and finish clears history and cache.
 */
package com.ixbebex.crm.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.isAvilible
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.util.FileManager
import com.ixbebex.crm.util.X5WebView
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.MineViewModel
import io.rong.imkit.utilities.RongUtils
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseTitleActivity() {

    // mTitle and mUrl come from the launching Intent extras. Either may be null: a null title
    // leaves the title bar as it is, and a null URL loads nothing.
    private var mTitle: String? = null
    private var mUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        mTitle = intent.getStringExtra(PARAMS_TITLE)
        mUrl = intent.getStringExtra(PARAMS_URL)
        initView()
        initModel()
    }

    // Both observers are tied to this activity's lifecycle and act only on Status.SUCCESS,
    // ignoring every other status.
    private fun initModel() {
        allCustomerViewModel.crmShareLiveData.observe(this, Observer { res ->
            if (res.status == Status.SUCCESS) {
                res.data?.let {
                    // WeiXinUrl is the QR image source, and the lambda runs later, after Glide has
                    // finished loading.
                    createBitmap(it.WeiXinUrl) { bitmap ->
                        Log.e("TAG", false.toString() + " ======> share Wx")
                        // The thumbnail is the same bitmap scaled to 0.3, and it is attached to
                        // the full-size image; both use QUALITY compression.
                        val thumb = UMImage(this, createBitmapThumbnail(bitmap))
                            .apply {
                                compressStyle = UMImage.CompressStyle.QUALITY
                            }
                        val umweb = UMImage(this, bitmap)
                            .apply {
                                this.setThumb(thumb)
                                compressStyle = UMImage.CompressStyle.QUALITY
                            }
                        shareWX(umweb)
                    }
                }
            }
        })
        mineViewModel.uploadQrcodeLiveData.observe(this)
        {
            if (it.status == Status.SUCCESS) {
                // querCode is placed inside single quotes in the script, so the page receives it
                // as a string. It holds the code stored in onActivityResult before uploadQrcode
                // was called.
                webView.loadUrl("javascript:chooseSuccess('$querCode')")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the share SDK first, so its own requests complete whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // 188: picture selector request code
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is uploaded, and an empty selection does nothing.
            if (selectList.isNotEmpty()) {
                FileManager.uploadToOSS(this, selectList[0].realPath).observe(this) {
                    if (it.status == Status.SUCCESS) {
                        it.data?.let { code ->
                            querCode = code
                            mineViewModel.uploadQrcode(code)
                        }
                    }
                }
            }
        }
        PictureSelector.obtainMultipleResult(data)
    }

    private fun initView() {
        // The title-bar back button mirrors onBackPressed. It steps back through web history and
        // restores the launch title, or finishes when there is no history.
        findViewById<FrameLayout>(R.id.titleBarLeftLayout).setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
                titleBarTitle.text = mTitle
            } else {
                finish()
            }
        }
        mTitle?.let { titleBarTitle.text = mTitle }
        initWebView()
    }

    // Sets the title bar text. Any later back navigation replaces it with mTitle.
    fun jsTitle(title: String) {
        titleBarTitle.text = title
    }

    // Stays empty until an upload in onActivityResult succeeds.
    private var querCode = ""
    // Delivers the image through callBack asynchronously. When postUrl is empty, it delivers the
    // querUrl image itself. Otherwise it loads the postUrl image first, copies it, and draws the
    // querUrl image onto the copy, so callBack runs only after both loads finish. The callback
    // does not run when a load fails.
    internal fun createBitmap(querUrl: String?, callBack: (Bitmap) -> Unit) {
        Log.e("TAG", "querUrl = $querUrl postUrl = $postUrl")
        if (postUrl == "") {
            Glide.with(this).asBitmap().load(querUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    @SuppressLint("CheckResult")
                    override fun onResourceReady(
                        codeBitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        callBack(codeBitmap)
                    }
                })
        } else {
            try {
                Glide.with(this).asBitmap().load(postUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        @SuppressLint("CheckResult")
                        override fun onResourceReady(
                            bgBitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Canvas needs a mutable bitmap, so the loaded background is copied as
                            // mutable ARGB_8888 and the original is left untouched.
                            val posterBitmap = bgBitmap.copy(Bitmap.Config.ARGB_8888, true)
                            val canvas = Canvas(posterBitmap)
                            Glide.with(this@WebViewActivity).asBitmap().load(querUrl)
                                .into(object : SimpleTarget<Bitmap>() {
                                    @SuppressLint("CheckResult")
                                    override fun onResourceReady(
                                        codeBitmap: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // Centres the code horizontally and sets its bottom 46dp
                                        // above the poster's bottom edge. For example, a 750x1334
                                        // poster and a 200x200 code give x = 375 - 100 = 275; if
                                        // 46dp is 92px, y = 1134 - 92 = 1042.
                                        canvas.drawBitmap(
                                            codeBitmap,
                                            bgBitmap.width / 2.0f - codeBitmap.width / 2.0f,
                                            (bgBitmap.height - codeBitmap.height)
                                                .toFloat() - RongUtils.dip2px(46f).toFloat(),
                                            Paint()
                                        )
                                        callBack(posterBitmap)
                                    }
                                })
                        }
                    })
            } catch (e: Exception) {
                // Shows a short centred toast and reports the exception to Bugly instead of
                // letting it propagate.
                showShortCenterToast(this, "分享失败")
                CrashReport.postCatchedException(Throwable("share error，exception message = ${e.message}"))
            }
        }
    }

    // Shared by shareWX and shareQQ. It only logs the outcome, so callers get no result back.
    private val shareListener = object : UMShareListener {

        override fun onResult(share_media: SHARE_MEDIA) {
            Log.e("TAG", "share Success")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            Log.e("TAG", "share cancel")
        }

        override fun onStart(share_media: SHARE_MEDIA) = Unit

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            Log.e("TAG", "share Error = ${throwable.message}")
        }
    }

    internal fun shareWX(umWeb: UMImage?) {
        // Sharing goes ahead only when that package is installed; otherwise a short toast is shown
        // and nothing is shared.
        if (isAvilible(this, "com.tencent.mm")) {
            ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withText("企坤").withMedia(umWeb)
                .setCallback(shareListener).share()
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    // Follows the same flow as shareWX, including the same package check, but targets
    // SHARE_MEDIA.QQ.
    private fun shareQQ(umWeb: UMImage?) {
        if (isAvilible(this, "com.tencent.mm")) {
            ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withText("企坤").withMedia(umWeb)
                .setCallback(shareListener).share()
        } else {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show()
        }
    }

    // Scales both sides by 0.3 with filtering into a new bitmap. For example, 1000x800 becomes
    // 300x240.
    fun createBitmapThumbnail(bitMap: Bitmap): Bitmap {
        val width = bitMap.width
        val height = bitMap.height
        val matrix = Matrix()
        matrix.postScale(0.3f, 0.3f)
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true)
    }

    private fun initWebView() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar hides once progress passes 80 (81 hides it, 80 does not), and
                // onPageStarted shows it again for the next load.
                progressBar.progress = newProgress
                if (newProgress > 80) {
                    progressBar.visibility = View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        webView.settings.run {
            javaScriptEnabled = true
            // LOAD_NO_CACHE makes every load go to the network. Wide viewport plus overview mode
            // fits the page width to the screen.
            cacheMode = WebSettings.LOAD_NO_CACHE
            @Suppress("DEPRECATION")
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
        }
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(
                p0: WebView?,
                p1: String?,
                p2: Bitmap?
            ) {
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(p0, p1, p2)
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                progressBar.visibility = View.GONE
                super.onPageFinished(p0, p1)
            }
        }
        // Exposes ActionJsInterface, built with this activity, to page scripts under the name
        // android.
        webView.addJavascriptInterface(ActionJsInterface(this, this), "android")

        // The URL loads last, after the clients, settings and bridge are in place, so the first
        // page gets all of them.
        mUrl?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
            titleBarTitle.text = mTitle
        } else {
            finish()
        }
    }

    // History and the full cache are cleared on every finish. The safe calls skip this when
    // webView is null.
    override fun finish() {
        webView?.run {
            clearHistory()
        }
        webView?.run {
            clearCache(true)
        }
        super.finish()
    }

    // Lazy creation runs the provider on first use in initModel, after the activity exists; the
    // activity scope returns the same instance on later calls.
    val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    val mineViewModel by lazy {
        ViewModelProvider(this).get(MineViewModel::class.java)
    }

    companion object {
        const val PARAMS_TITLE = "PARAMS_TITLE"
        const val PARAMS_URL = "PARAMS_URL"
        /**
         * A companion var is shared by every instance and read each time createBitmap runs. An
         * empty string means no poster.
         */
        var postUrl = ""
    }
}
