/*
 * Displays one help-center entry passed in the intent as a HelpCenterBean, loading its shareUrl in
 * a Tencent smtt WebView and letting the user share that link. onCreate inflates the layout, then
 * initView copies the URL into mUrl and initWeb configures the web view and loads it. The share
 * button toggles a popup, and the platform picked there flows through shareConfig, which builds a
 * link card, into share, which checks that the target app is installed before handing off to
 * Umeng's ShareAction. mUrl and shareDialog are the state these steps share, and mUrl is filled in
 * initView before the page loads or any share is built.
 */
package com.ixbebex.crm.ui.mine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.ixbebex.commonlibrary.util.isAvilible
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.HelpCenterBean
import com.ixbebex.crm.ui.ActionJsInterface
import com.ixbebex.crm.ui.dialog.ShowShareDialog
import com.ixbebex.crm.util.ShareIconUtil
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.util.statusBarHeight
import com.ixbebex.crm.util.X5WebView
import kotlinx.android.synthetic.main.activity_new_help_center_detail.*

/**
 * 帮助中心详情
 */
class HelpCenterNewDetailActivity: BaseActivity(), View.OnClickListener{

    // Holds the open share popup, or null when none is held; both showShareDialog and the popup's
    // dismiss callback reset it, so the next tap builds a fresh popup.
    private var shareDialog: BasePopupView? = null

    // Set once in initView and reused as the shared link, so the page and the share always point
    // at the same address; it stays empty when the bean or its shareUrl is missing.
    private var mUrl = ""

    // Builds and shows a new popup on each call and returns it; the strings "QQ", "WX" and
    // "WX_CIRCLE" from ShowShareDialog map to Umeng platforms and any other string is ignored,
    // while the dismiss callback clears shareDialog however the popup closes.
    private val getBottomDialog: () -> BasePopupView = {
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        val builder = XPopup.Builder(this)
        val dialog = ShowShareDialog(this)
        dialog.onClickCallBack = {
            when (it) {
                "QQ" -> shareConfig(SHARE_MEDIA.QQ)
                "WX" -> shareConfig(SHARE_MEDIA.WEIXIN)
                "WX_CIRCLE" -> shareConfig(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }
        dialog.onDismissCallBack = {
            shareDialog = null
        }
        builder.asCustom(dialog).show()
    }
    // The safe cast yields null instead of throwing when the "help_center" extra is absent or not
    // a HelpCenterBean.
    private val helpCenterBean: HelpCenterBean? by lazy {
        intent?.getSerializableExtra("help_center") as? HelpCenterBean
    }

    // Decoded on the first share and reused by every later one.
    private val logo: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.mipmap.icon_logo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_help_center_detail)
        initView()
        initListener()
    }

    private fun initView() {
        view_top_line.statusBarHeight()
        mUrl = helpCenterBean?.shareUrl ?: ""
        initWeb()
    }

    private fun initWeb() {
        // Progress callbacks are only forwarded to the default handling.
        web_layout.setWebChromeClient(object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        })
        // JavaScript and DOM storage are on for the page's scripts, the cache is bypassed so each
        // open fetches fresh content, and wide viewport with overview mode fits wide pages to the
        // screen width.
        val webSettings: WebSettings = web_layout.settings
        webSettings.setJavaScriptEnabled(true)  //设置支持js
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE) //取消缓存
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true)
        // The JavaScript interface is registered under the name "android" before loadUrl, so
        // scripts on the first loaded page can already reach ActionJsInterface.
        web_layout.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        })
        //设置js接口
        web_layout.addJavascriptInterface(ActionJsInterface(this, this), "android")
        web_layout.loadUrl(mUrl)
    }

    private fun initListener() {
        tv_back.setOnClickListener(this)
        tv_share.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                // Back walks the page's own history first and only closes the activity when no
                // earlier page remains.
                if (web_layout.canGoBack()){
                    web_layout.goBack()
                }else{
                    finish()
                }
            }
            // 分享
            R.id.tv_share -> {
                showShareDialog()
            }
        }
    }

    private fun showShareDialog() {
        // Each tap toggles the popup: it is created when none is held, and dismissed and cleared
        // when one is.
        if (shareDialog == null) {
            shareDialog = getBottomDialog()
            shareDialog?.show()
        } else {
            shareDialog?.dismiss()
            shareDialog = null
        }
    }

    // Every outcome except onStart shows a toast and writes a log line.
    private val shareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            showShortToast(this@HelpCenterNewDetailActivity, "分享成功")
            Log.e("TAG", "share Success")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            showShortToast(this@HelpCenterNewDetailActivity, "分享失败")
            Log.e("TAG", "share Error = ${throwable.message}")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            showShortToast(this@HelpCenterNewDetailActivity, "分享取消")
            Log.e("TAG", "share cancel")
        }

    }

    // For WEIXIN, for example, the card links to mUrl, with the bean's title (empty if none), the
    // description "查看详情" and the logo recoloured by ShareIconUtil.changeColor as its thumbnail.
    fun shareConfig(shareType: SHARE_MEDIA) {
        val web = UMWeb(mUrl)
        val image = UMImage(this, ShareIconUtil.changeColor(logo))//资源文件
        val title: String = helpCenterBean?.title ?: ""
        web.title = title//标题
        web.description = "查看详情" //描述
        image.compressStyle = UMImage.CompressStyle.QUALITY
        web.setThumb(image)
        share(web, shareType)
    }

    private fun share(umWeb: UMWeb, shareType: SHARE_MEDIA) {
        // Only QQ and WEIXIN are checked; when isAvilible returns false a toast is shown and
        // nothing is shared, while WEIXIN_CIRCLE goes straight to ShareAction.
        if (shareType == SHARE_MEDIA.QQ && !isAvilible(this, "com.tencent.mobileqq")) {
            showShortToast(this, "请先安装QQ")
            return
        }
        if (shareType == SHARE_MEDIA.WEIXIN && !isAvilible(this, "com.tencent.mm")) {
            showShortToast(this, "请先安装微信")
            return
        }
        ShareAction(this)
            .setPlatform(shareType)//传入平台
            .withMedia(umWeb)
            .setCallback(shareListener)//回调监听器
            .share()

    }
}
