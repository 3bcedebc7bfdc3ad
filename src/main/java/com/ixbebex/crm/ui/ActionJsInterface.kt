/*
 * Exposes methods to JavaScript running in a WebView. One opens a bottom sheet for picking a
 * single image from the camera or the gallery, and two forward page data to the hosting
 * WebViewActivity. JavaScript calls arrive on a background thread, so the methods that touch the
 * activity post their work to the UI thread through ThreadManager. The sharing helpers build UMeng
 * ShareAction requests that all report to one shared listener.
 */
package com.ixbebex.crm.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.commonlibrary.util.isAvilible
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.ui.card.ShareBottomDialog
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.widget.CustomBottomPopup

class ActionJsInterface(
    val context: Context,
    val activity: Activity,
) {
    /**
     * The type strings here must match the values compared in nativeChooseFile's listener; an
     * entry with any other type would appear in the sheet but do nothing when tapped.
     */
    private var itemDataList= mutableListOf(
        ItemData("camera","拍照"),
        ItemData("album","从相册选择")
    )

    val shareBottomDialog by lazy {
        ShareBottomDialog(context)
    }

    @JavascriptInterface
    fun nativeChooseFile() {
        val popup=CustomBottomPopup(context,itemDataList)
        // Both branches use request code 188 and a one-image limit, so the activity's result
        // handler sees the same code whichever source the user picked.
        popup.setListener {
            if (it.type=="camera"){
                PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .isPageStrategy(false,true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .forResult(188)
            }
            if (it.type=="album"){
                PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .isPageStrategy(false,true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .forResult(188)
            }
        }
        XPopup.Builder(context).asCustom(popup).show()
    }

    @JavascriptInterface
    fun sharePoster(postUrl: String, id: String) {
        Log.e("TAG", "JavascriptInterface postUrl = " + postUrl)
        // Both steps run in one UI-thread task. The cast requires the host activity to be a
        // WebViewActivity and throws otherwise.
        ThreadManager.runOnUIThread {
            (activity as WebViewActivity).allCustomerViewModel.crmShare(id)
            WebViewActivity.postUrl = postUrl
        }
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        ThreadManager.runOnUIThread {
            (activity as WebViewActivity).jsTitle(title)
        }
    }

    private fun shareWX(umWeb: UMImage) {
        // The ShareAction is built only when the package check passes; otherwise a toast is shown
        // and nothing is shared.
        if (isAvilible(context, "com.tencent.mm")) {
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("企坤")
                .withMedia(umWeb)
                .setCallback(shareListener) //回调监听器
                .share()
        } else {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareQQ(umWeb: UMImage) {
        if (isAvilible(context, "com.tencent.mm")) {
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .withText("企坤")
                .withMedia(umWeb)
                .setCallback(shareListener) //回调监听器
                .share()
        } else {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * All four callbacks are empty, so the start, success, failure and cancel of a share produce
     * no reaction here.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {}
        override fun onResult(share_media: SHARE_MEDIA) {}
        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}
        override fun onCancel(share_media: SHARE_MEDIA) {}
    }
}
