/*
 * Shows a fixed list of ConversationInfo as a row of avatar images. Each item inflates
 * head_item_view and loads its portraitUri into imgHead through MoHuGlide's glideImgNoDefault. The
 * item count follows the list size, so changes to the list appear only after the caller notifies
 * the adapter.
 */
package com.ixbebex.crm.im.acitivty.forward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.util.MoHuGlide

class HeadAdapter(val context: Context ,val conversationInfos:List<ConversationInfo>) : RecyclerView.Adapter<HeadAdapter.HeadItemView>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadItemView {
        val view  = LayoutInflater.from(context).inflate(R.layout.head_item_view,parent,false)
        return HeadItemView(view)
    }

    override fun getItemCount(): Int {
        return conversationInfos.size
    }

    override fun onBindViewHolder(holder: HeadItemView, position: Int) {
        MoHuGlide.getInstance().glideImgNoDefault(context,conversationInfos[position].portraitUri,holder.imgHead)
    }

    /**
     * Looks up imgHead once per created row, so binding reuses the stored view instead of
     * searching the item layout again.
     */
    class HeadItemView(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imgHead = itemView.findViewById<ImageView>(R.id.imgHead)
    }
}
