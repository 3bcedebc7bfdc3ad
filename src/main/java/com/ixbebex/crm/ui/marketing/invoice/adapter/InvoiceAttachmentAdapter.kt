/*
 * Binds invoice attachment records to rows and opens a file viewer when a row is tapped. Each row
 * shows a file-type icon, the file name and an uploader/time line. Each bind takes the text after
 * the last dot in the file name and uses it twice: to pick the icon, and as the type inside the
 * FileContent sent with the click.
 */
package com.ixbebex.crm.ui.marketing.invoice.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.FileContent
import com.ixbebex.crm.entity.InvoiceAnnexInfo
import com.ixbebex.crm.util.FileWebViewActivity

import kotlinx.android.synthetic.main.layout_item_invoice_attachment.*

/**
 * 发票附件列表
 * Invoice attachment list
 */
class InvoiceAttachmentAdapter(context: Context,val source: List<InvoiceAnnexInfo.Record>
) : NoMoreBaseAdapter<BaseHolder>(context = context) {

    // The body count equals source.size, so an empty list gives no body rows.
    override fun getBodyItemCount(): Int {
        return source.size
    }

    // Every body row inflates the same layout with attachToRoot false, because RecyclerView
    // attaches the view itself.
    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_invoice_attachment,
                parent,
                false)
        )
    }
    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseHolder) {
            val item = source[position]
            if (item != null) {
                // The extension is whatever follows the last dot, so "a.b.PDF" gives "PDF". A name
                // with no dot yields the whole name and falls through to the default icon.
                var type = item.fileName.split(".").last()
                // The comparisons ignore case, so "Pdf" also matches here. Some extension pairs
                // share one icon: xlsx/xls, zip/rar and doc/docx.
                if (type.equals("pdf",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.pdf_icon)
                } else if (type.equals("PDF",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.pdf_icon)
                } else if (type.equals("xlsx",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.excl_icon)
                } else if (type.equals("xls",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.excl_icon)
                } else if (type.equals("zip",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.zip_icon)
                } else if (type.equals("rar",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.zip_icon)
                } else if (type.equals("doc",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.word_icon)
                } else if (type.equals("docx",true)) {
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.word_icon)
                } else {
                    // Any other extension, including an empty one from a name ending in a dot,
                    // shows the generic icon.
                    holder.containerView.findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.no_lx_icon)
                }

                holder.tvFileName.text = item.fileName
                holder.tvFileDetail.text = item.createUser + "  上传于" + item.createTime

                // The listener is set on every bind and replaces the one left by the row this
                // recycled holder showed before, so a tap opens the current item.
                holder.itemView.setOnClickListener {
                    var intent = Intent(context , FileWebViewActivity::class.java)
                    // FileContent carries the URL, the name, the extension found above, the size
                    // converted to text, the creation time and the uploader, all under the
                    // FILE_RESULT key.
                    intent.putExtra("FILE_RESULT",FileContent(item.url,item.fileName,type,item.size.toString(),item.createTime,item.createUser))
                    context.startActivity(intent)
                }
            }
        }
    }
}
