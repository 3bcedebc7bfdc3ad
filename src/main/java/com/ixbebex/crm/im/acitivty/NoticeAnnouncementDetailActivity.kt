/*
 * Shows one notice in detail. onCreate sets the layout and title, then initModel observes the view
 * model's detail LiveData and asks for the notice whose id came in the intent. A successful result
 * either closes the screen through a dialog, when the id is "0", or fills the header views. In the
 * second case it hands the content to initWebView, which wraps it in an HTML page and renders it.
 */
package com.ixbebex.crm.im.acitivty

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.control.MyWebViewClient
import com.ixbebex.crm.control.ResearchReportAndroidToJs
import com.ixbebex.crm.viewmodel.CommonViewModel
import kotlinx.android.synthetic.main.notice_announcement_detail_activity.*

class NoticeAnnouncementDetailActivity: BaseTitleActivity() {

    companion object {
        const val NOTICE_ID = "NOTICE_ID"
    }

    // One instance serves the whole activity and becomes the WebView's client each time
    // initWebView runs.
    private val webChromeClient = object : MyWebViewClient() {}

    // Created on first use, in initModel, and scoped to this activity through ViewModelProvider.
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notice_announcement_detail_activity)
        initView()
        initModel()
    }

    private fun initView() {
        titleBarTitle.text = "通知公告"
    }

    private fun initModel() {
        // Only SUCCESS results with non-null data change the screen; other statuses are ignored
        // here.
        commonViewModel.noticeAnnouncementDetailLiveData.observe(this) { data ->
            if (data.status == Status.SUCCESS) {
                data.data?.let {
                    // An id of "0" is taken as a deleted notice; both dialog buttons finish the
                    // activity, so no content is shown.
                    if (it.id == "0") {
                        val customDialog = XPopup.Builder(this).asConfirm(
                            "", "当前公告已被删除" ,
                            "继续编辑", "确认",
                            { finish() }, { finish() }, false, R.layout.single_dialog_layout
                        )
                        customDialog.show()
                    } else {
                        tvTitle.text = it.title
                        tvTime.text = it.publishTime
                        tvCreate.text = "创建人：${it.publishUser}"
                        initWebView(it.content)
                    }
                }
            }
        }

        // The observer is registered before this request; without the extra no request is made and
        // only the title bar is shown.
        intent.getStringExtra(NOTICE_ID)?.let { commonViewModel.noticeAnnouncementDetail(it) }
    }
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    fun initWebView(url: String?) {
        //不响应长按事件
        webView.setOnLongClickListener {
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            true
        }

        webView.webViewClient = webChromeClient

        // Page scripts can call the ResearchReportAndroidToJs object by the name imagelistener; it
        // is built with the same content string.
        webView.addJavascriptInterface(ResearchReportAndroidToJs(this, url),"imagelistener")

        val webSettings = webView.settings;  //获得的到的WebSettings根据需求对其配置

        //不支持缩放
        webSettings.setSupportZoom(false);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        //启用支持javascript
        webSettings.javaScriptEnabled = true;
        webSettings.useWideViewPort = true;  //将图片调整到适合webView的大小
        webSettings.useWideViewPort = true;  //将图片调整到适合webView的大小
        webSettings.loadWithOverviewMode = true;  //缩放至屏幕的大小,最低展示

        webSettings.setDomStorageEnabled(true)  //启用DOM存储

        //设置自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;

        //将内容包装成HTML页面
        val text = "<html><header><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no>" +
                " <style type=\"text/css\"> </style>" +
                "<style> img{max-width:100%;" +
                "height:auto;}</style>" +
                "</header><body>" + url + "</body></html>"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting exists from API 21 only, hence the version check.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        //加载HTML内容，指定类型和编码
        webView.loadDataWithBaseURL(null, text, "text/html;charset=utf-8", "utf-8", null)

    }

}
