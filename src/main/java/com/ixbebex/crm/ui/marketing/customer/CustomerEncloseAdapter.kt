/*
 * Shows a customer's attachment records as list rows, choosing an icon from each file name's
 * extension, showing the name, uploader and upload time, and opening a file viewer when a row is
 * tapped. The source list is kept as passed and read again on every count and bind, so whoever
 * owns it can append items and then notify the adapter. NoMoreBaseAdapter calls the body hooks
 * here for the records.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EncloseRecords
import com.ixbebex.crm.entity.FileContent
import com.ixbebex.crm.util.FileWebViewActivity

class CustomerEncloseAdapter(context: Context, val source: List<EncloseRecords>) :
    NoMoreBaseAdapter<CustomerEncloseAdapter.CustomerEncloseViewHolder>(context) {

    override fun getBodyItemCount() = source.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CustomerEncloseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.customer_enclose_view_holder, parent, false)
        )
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val encloseRecords = source[position]
        // The extension is whatever follows the last dot, e.g. "plan.v2.PDF" gives "PDF"; a name
        // with no dot gives the whole name (e.g. "README"), and an empty name gives "", both of
        // which fall through to the generic icon.
        val fileType = encloseRecords.fileName.split(".").last()
        // Only holders made by onBodyCreateViewHolder have this type; any other holder is left
        // untouched.
        if (holder is CustomerEncloseViewHolder) {
            when {
                // Each check ignores case, so "pdf", "PDF" and "Pdf" all get the PDF icon here.
                fileType.equals("pdf", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.pdf_icon)
                }
                fileType.equals("PDF", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.pdf_icon)
                }
                fileType.equals("xlsx", true)   -> {
                    holder.imgType.setImageResource(R.mipmap.excl_icon)
                }
                fileType.equals("xls", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.excl_icon)
                }
                fileType.equals("zip", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.zip_icon)
                }
                fileType.equals("rar", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.zip_icon)
                }
                fileType.equals("doc", true)    -> {
                    holder.imgType.setImageResource(R.mipmap.word_icon)
                }
                fileType.equals("docx", true)   -> {
                    holder.imgType.setImageResource(R.mipmap.word_icon)
                }
                else                            -> {
                    // Any extension not listed above, including names without a dot, gets the
                    // generic icon.
                    holder.imgType.setImageResource(R.mipmap.no_lx_icon)
                }
            }
            holder.tvFileName.text = encloseRecords.fileName
            // Joins uploader and creation time with two spaces and the upload label, e.g. "Li
            // 上传于2020-01-01".
            holder.tvFileDetail.text = "${encloseRecords.createUser}  上传于${encloseRecords.createTime}"
            // Setting the listener on each bind replaces the old one, so a recycled row always
            // opens the record it currently shows.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, FileWebViewActivity::class.java)
                // The viewer must read the key "FILE_RESULT"; the extension found above is passed
                // as the file type.
                intent.putExtra(
                    "FILE_RESULT",
                    FileContent(
                        encloseRecords.url,
                        encloseRecords.fileName,
                        fileType,
                        encloseRecords.size,
                        encloseRecords.createTime,
                        encloseRecords.createUser
                    )
                )
                context.startActivity(intent)
            }
        }
    }

    /**
     * Looks up the three row views once when the holder is created, so binding does no view
     * searches.
     */
    class CustomerEncloseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgType = itemView.findViewById<ImageView>(R.id.imgType)
        val tvFileName = itemView.findViewById<TextView>(R.id.tvFileName)
        val tvFileDetail = itemView.findViewById<TextView>(R.id.tvFileDetail)
    }
}
