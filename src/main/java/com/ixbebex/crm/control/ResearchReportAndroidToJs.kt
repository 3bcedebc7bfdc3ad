/*
 * Collects the src of every img tag in the page HTML, finds the tapped address among them, and
 * opens the preview on the UI thread at that position.
 */
package com.ixbebex.crm.control

import android.app.Activity
import android.webkit.JavascriptInterface
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.ixbebex.crm.R
import com.ixbebex.crm.util.GlideEngine

/**
 * The "imagelistener" JavaScript interface of a rich-text page: a tapped picture opens the
 * picture preview over all pictures of [content] (the page's HTML), starting at the tapped one.
 */
class ResearchReportAndroidToJs(private val activity: Activity, private val content: String?) {

    @JavascriptInterface
    fun openImage(src: String?) {
        if (src.isNullOrEmpty()) return
        // Group 1 is the quoted src value, in either quote style and any letter case: <img
        // src="a.png"><IMG SRC='b.png'> gives [a.png, b.png], and a null content gives no
        // pictures.
        val images = Regex("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", RegexOption.IGNORE_CASE)
            .findAll(content ?: "")
            .map { it.groupValues[1] }
            .toMutableList()
        // The page reports the resolved address, which may differ from the one written in the
        // HTML; such a picture is previewed on its own.
        var index = images.indexOf(src)
        // indexOf finds the first match, so a picture that appears twice in the HTML opens at its
        // first position.
        if (index < 0) {
            images.clear()
            images.add(src)
            index = 0
        }
        // Each address becomes a LocalMedia whose path is that address, which the preview loads
        // through GlideEngine.
        val medias = ArrayList<LocalMedia>()
        images.forEach { path ->
            val media = LocalMedia()
            media.path = path
            medias.add(media)
        }
        // JavaScript calls arrive on a background thread.
        activity.runOnUiThread {
            PictureSelector.create(activity)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(index, medias)
        }
    }
}
