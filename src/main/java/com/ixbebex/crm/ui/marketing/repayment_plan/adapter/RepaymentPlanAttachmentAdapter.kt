/*
 * Lists a repayment plan's attachments (RepaymentPlanDetailInfo.Annex) in
 * layout_item_repayment_plan_attachment. Each row gets a file-type icon picked from the file
 * name's extension and shows the name plus uploader and upload time. Tapping a row opens
 * FileWebViewActivity with a FileContent built from that attachment's fields. Items are read by
 * index from source, the same list handed to the base adapter.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.content.Context
import android.content.Intent
import android.view.View

import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.FileContent
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.util.FileWebViewActivity

import kotlinx.android.synthetic.main.layout_item_repayment_plan_attachment.view.*

class RepaymentPlanAttachmentAdapter(
    val context: Context,
    val source: MutableList<RepaymentPlanDetailInfo.Annex>
) :
    BaseAdapter<RepaymentPlanDetailInfo.Annex>(
        context,
        R.layout.layout_item_repayment_plan_attachment,
        source,
        true
    ) {

    override fun convert(holder: BaseHolder, position: Int) {
        val data = source[position]
        data?.apply {
            // The type is the text after the last dot: "plan.v2.XLSX" gives "XLSX". A name without
            // a dot yields the whole name, which matches no case and gets the generic icon.
            val type = data.fileName.split(".").last()
            // Every comparison ignores case, so upper- and lower-case forms of an extension reach
            // the same icon.
            when {
                type.equals("pdf", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.pdf_icon)
                }
                type.equals("PDF", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.pdf_icon)
                }
                type.equals("xlsx", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.excl_icon)
                }
                type.equals("xls", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.excl_icon)
                }
                type.equals("zip", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.zip_icon)
                }
                type.equals("rar", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.zip_icon)
                }
                type.equals("doc", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.word_icon)
                }
                type.equals("docx", true) -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.word_icon)
                }
                else -> {
                    holder.containerView.imgType.setImageResource(R.mipmap.no_lx_icon)
                }
            }
            holder.containerView.tvFileName.text = data.fileName
            // Shows the uploader, two spaces, the label 上传于 ("uploaded at") and the creation time.
            holder.containerView.tvFileDetail.text =
                data.createUser + "  " + "上传于" + data.createTime
            holder.itemView.setOnClickListener(View.OnClickListener {
                val intent = Intent(context, FileWebViewActivity::class.java)
                // The extension computed above goes in as the file type, and size is sent in its
                // string form, all packed under the "FILE_RESULT" key.
                intent.putExtra(
                    "FILE_RESULT", FileContent(
                        data.url, data.fileName,type,
                        data.size.toString(),data.createTime,
                        data.createUser
                    )
                )
                context.startActivity(intent)
            })
        }
    }

}
