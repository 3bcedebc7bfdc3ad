/*
 * Shows a local PDF file whose path comes from the intent's PATH extra, under a file viewer title.
 */
package com.ixbebex.crm.util

import android.os.Bundle
import com.github.barteksc.pdfviewer.PDFView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import java.io.File

class PdfFileActiviy: BaseTitleActivity() {
    lateinit var pdfView:PDFView
    override fun onCreate(saveInstanceBundle: Bundle?) {
        super.onCreate(saveInstanceBundle)
        setContentView(R.layout.pdf_file_activiy)
        pdfView = findViewById(R.id.pdfView)
        titleBarTitle.text = "文件查看"

        intent.getStringExtra("PATH")

        // Opens on page 0, scrolls pages vertically and lets a double tap zoom.
        pdfView.fromFile(File(intent.getStringExtra("PATH")))
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(0)
            .load();

    }
}
