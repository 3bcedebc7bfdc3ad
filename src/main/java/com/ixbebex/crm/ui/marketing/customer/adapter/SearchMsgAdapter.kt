/*
 * Shows chat messages that match a search, highlights the search term in each message body and
 * reports taps by row position through onClick. The status given at construction decides which
 * time field is shown: senderTimeStr when it is 1, senderTime otherwise.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WorkWeChatEntity

class SearchMsgAdapter(val context: Context, val source:List<WorkWeChatEntity>, status:Int = 0): RecyclerView.Adapter<SearchMsgAdapter.SearchMsgViewHolder>() {

    var searchText = ""
    private var adapterStatus: Int = status
    lateinit var onClick:(Int)->Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchMsgViewHolder {
        return SearchMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.search_msg_view_holder, parent, false))
    }

    override fun getItemCount(): Int {
       return source.size
    }

    override fun onBindViewHolder(holder: SearchMsgViewHolder, position: Int) {
        val bean = source[position]
        holder.tvUserName.text = bean.senderNickname
        holder.tvTime.text = if(adapterStatus == 1) bean.senderTimeStr else bean.senderTime
        // The match ignores case but inserts searchText as typed. With searchText "hello", the
        // content "Say Hello" renders as "Say hello", with hello in #5969FF. Html.fromHtml then
        // turns the font tag into styled text.
        holder.tvContent.text = Html.fromHtml(bean.content.replace(searchText,"<font color=${"\""}#5969FF${"\""}>${searchText}</font>",true))

        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }


    class SearchMsgViewHolder : RecyclerView.ViewHolder {
        val tvUserName: TextView
        val tvTime:TextView
        val tvContent:TextView

        constructor(itemView: View) : super(itemView) {
            tvUserName = itemView.findViewById(R.id.tv_user_name)
            tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            // The content view id comes from the io.rong.imkit R class rather than the app's own
            // R.
            tvContent = itemView.findViewById(io.rong.imkit.R.id.tv_content)
        }
    }
}
