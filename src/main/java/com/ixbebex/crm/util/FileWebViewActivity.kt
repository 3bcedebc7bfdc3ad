/*
 * Shows an attachment and chooses by file type between a cached PDF download, handed on to
 * PdfFileActiviy, and direct loading in a WebView. The attachment arrives as a FileContent extra.
 * Without it the screen keeps its default title and loads nothing. For a PDF the download path
 * comes from the MD5 of the URL. When the download completes, this screen passes the path on and
 * closes itself.
 */
package com.ixbebex.crm.util

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ixbebex.commonlibrary.util.MD5Util
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.FileContent
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

/**
 * 附件查看: opens the attachment passed as "FILE_RESULT" (FileContent). A PDF is downloaded and
 * shown by PdfFileActiviy; any other file is shown in a WebView from its URL.
 */
class FileWebViewActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_web_view)
        val file = intent.getParcelableExtra<FileContent>("FILE_RESULT")
        titleBarTitle.text = file?.fileName ?: "文件查看"
        file ?: return
        val tvFileTip = findViewById<TextView>(R.id.tvFileTip)
        val webView = findViewById<WebView>(R.id.fileWebView)
        // The type check ignores case, so "PDF" and "pdf" both take the download route.
        if (file.fileType.equals("pdf", true)) {
            webView.visibility = View.GONE
            tvFileTip.text = "文件下载中..."
            // The same URL always maps to the same file, so a second open reads it without a new
            // download.
            val path = cacheDir.absolutePath + File.separator + "FILE" + File.separator + MD5Util.encrypt(file.fileUrl) + ".pdf"
            FileDownloader.getImpl().create(file.fileUrl)
                .setPath(path)
                .setForceReDownload(false)
                .setListener(object : FileDownloadListener() {
                    override fun completed(task: BaseDownloadTask) {
                        // finish removes this screen, so going back from the PDF viewer returns to
                        // whatever opened the attachment.
                        startActivity(Intent(this@FileWebViewActivity, PdfFileActiviy::class.java).putExtra("PATH", task.path))
                        finish()
                    }

                    // On failure only the tip text changes. The WebView stays hidden and the
                    // screen stays open.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        tvFileTip.text = "文件下载失败"
                    }

                    // FileDownloadListener requires these callbacks, but no progress is shown, so
                    // they do nothing.
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                    override fun warn(task: BaseDownloadTask) {}
                }).start()
        } else {
            tvFileTip.visibility = View.GONE
            webView.settings.javaScriptEnabled = true
            webView.settings.builtInZoomControls = true
            // A wide viewport with overview mode lays the page out at its own width and zooms it
            // out to fit the screen. The built-in zoom controls let the user enlarge it again.
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.webViewClient = WebViewClient()
            webView.loadUrl(file.fileUrl)
        }
    }
}
