/*
 * Shows a chat history in a RecyclerView, one row per WorkWeChatEntity in source. onBindViewHolder
 * checks the item's type string, builds a message view for it, and places that view in the row's
 * frameContent. It then lays the row out in one of three ways: centred for LOCATION, on the right
 * when senderId equals selfId, and on the left otherwise. Some message types forward taps to the
 * onClick callback with a type tag and the row position. status decides whether DOCMSG gets a real
 * view and which time field is shown.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WorkWeChatEntity
import com.ixbebex.crm.entity.WxChatEntity
import com.ixbebex.crm.util.MoHuGlide

/**
 * source is only read, never changed, and the adapter sends no change notifications itself. status
 * is checked during each bind: 1 turns on the document view and the senderTimeStr time, and any
 * other value uses the placeholder and senderTime. Changing status affects only rows bound after
 * the change.
 */
class WxAllChatAdapter(
    val context: Context,
    val source: List<WorkWeChatEntity>,
    val selfId: String,
    var status: Int = 0) : RecyclerView.Adapter<WxAllChatAdapter.WxAllChatViewHolder>() {

    /**
     * This must be set before any clickable row is tapped, because reading an unset lateinit
     * throws. The first argument is the tag written in each listener: IMAGE, VOICE_CALL,
     * VIDEO_CALL, VIDEO, FILE, AUDIO or DOCMSG. The second is the position the row was bound at.
     */
    lateinit var onClick: (String, Int) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WxAllChatViewHolder {
        // The parent is passed so layout params are resolved, but the view is not attached; the
        // RecyclerView attaches it itself.
        return WxAllChatViewHolder(LayoutInflater.from(context).inflate(R.layout.wx_all_chat_view_holder, parent, false))
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: WxAllChatViewHolder, position: Int) {
        val item = source[position]
        // Rows are recycled, so the message view from an earlier bind must be removed first.
        // Otherwise the new message would be added on top of the old one.
        holder.frameContent.removeAllViews()
        var view: View
        if (item.type == "TEXT") {
            // Every item whose type is handled below must be a WxChatEntity, or this cast throws
            // ClassCastException.
            view = getTextMsgView(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "IMAGE") {
            view = getImgMsgView(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("IMAGE", position)
            }
        } else if (item.type == "EMOTICON") {
            // EMOTICON uses the same builder as IMAGE but gets no click listener, so tapping it
            // never reaches onClick.
            view = getImgMsgView(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "TRANSFER_ACCOUNT") {
            view = getTranAccount(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "TRANSFER_ACCOUNT_OPEN") {
            view = getTranAccount(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "RED_ENVELOPE_OPEN") {
            view = getReadPack(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "RED_ENVELOPE") {
            view = getReadPack(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "VOICE_CALL") {
            view = getCall(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("VOICE_CALL", position)
            }
        } else if (item.type == "VIDEO_CALL") {
            view = getCall(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("VIDEO_CALL", position)
            }
        } else if (item.type == "CALLING_CARD") {
            view = getCard(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "VIDEO") {
            view = getVideo(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("VIDEO", position)
            }
        } else if (item.type == "FILE") {
            view = getFile(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("FILE", position)
            }
        } else if (item.type == "LINK") {
            // LINK uses the FILE builder but, unlike FILE, gets no click listener.
            view = getFile(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "AUDIO") {
            view = getAudio(context, holder.frameContent, item as WxChatEntity, selfId, status)
            view.setOnClickListener {
                onClick.invoke("AUDIO", position)
            }
        } else if (item.type == "MINI_PROGRAMS") {
            view = getLitPro(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "LOCATION") {
            view = getLocationMessage(context, holder.frameContent, item as WxChatEntity, selfId, status)
        } else if (item.type == "DOCMSG") {
            // A DOCMSG gets a document view and a click listener only when status is 1. With any
            // other status it falls back to the same placeholder used for unknown types.
            if (status == 1) {
                view = getDoc(context, holder.frameContent, item as WxChatEntity, selfId, status)
                view.setOnClickListener {
                    onClick.invoke("DOCMSG", position)
                }
            } else {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.text_view_holder, holder.frameContent, false)
                val content = view.findViewById<View>(R.id.tv_message) as TextView
                content.text = "暂不支持该消息"
                // The placeholder background depends on the sender: messages from selfId get the
                // e7e9ff shape, and all others get the fff shape.
                if (item.senderId == selfId) {
                    view?.setBackgroundResource(R.drawable.shape_circle_4_bg_e7e9ff)
                } else {
                    view?.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
                }
            }
        } else {
            // This handles any type string not listed above, including null. It shows a fixed
            // placeholder text.
            view = LayoutInflater.from(context)
                .inflate(R.layout.text_view_holder, holder.frameContent, false)
            val content = view.findViewById<View>(R.id.tv_message) as TextView
            content.text = "暂不支持该消息"
            if (item.senderId == selfId) {
                view?.setBackgroundResource(R.drawable.shape_circle_4_bg_e7e9ff)
            } else {
                view?.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
            }
        }
        // This check runs before the sender check. So a LOCATION sent by selfId is still centred,
        // with no avatar, name or side time shown.
        if (item.type == "LOCATION") {
            holder.tvCenterTime.visibility = View.VISIBLE
            // The left-side views are made INVISIBLE and keep their space, while the right name
            // and time are GONE and take no space.
            holder.tvLeftName.visibility = View.INVISIBLE
            holder.tvLeftTime.visibility = View.INVISIBLE
            holder.cardLeftUser.visibility = View.INVISIBLE
            holder.cardRightUser.visibility = View.INVISIBLE
            holder.tvRightName.visibility = View.GONE
            holder.tvRightTime.visibility = View.GONE
            // This cast needs the built view to carry FrameLayout.LayoutParams. Inflating against
            // frameContent gives it those params; any other params type throws here.
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            holder.frameContent.addView(view, params)
        } else if (item.senderId == selfId) {
            holder.tvCenterTime.visibility = View.GONE
            holder.tvLeftName.visibility = View.INVISIBLE
            holder.tvLeftTime.visibility = View.INVISIBLE
            holder.cardLeftUser.visibility = View.INVISIBLE
            holder.cardRightUser.visibility = View.VISIBLE
            holder.tvRightName.visibility = View.VISIBLE
            holder.tvRightTime.visibility = View.VISIBLE
            // The sender's avatar URL and the right image view are passed to MoHuGlide's
            // glideImgNoDefault.
            MoHuGlide.getInstance().glideImgNoDefault(context, item.senderAvatar, holder.imgRightUser)
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.RIGHT
            holder.frameContent.addView(view, params)
            // Example: with status 0 the row shows senderTime, and with status 1 it shows
            // senderTimeStr.
            holder.tvRightTime.text = if (status != 1) item.senderTime else item.senderTimeStr
            holder.tvRightName.text = item.senderNickname
        } else {
            // This mirrors the self branch for every other sender: the message goes on the left,
            // the avatar loads into imgLeftUser, and the right-side views become INVISIBLE.
            holder.tvCenterTime.visibility = View.GONE
            holder.tvRightName.visibility = View.INVISIBLE
            holder.tvRightTime.visibility = View.INVISIBLE
            holder.cardRightUser.visibility = View.INVISIBLE
            holder.cardLeftUser.visibility = View.VISIBLE
            holder.tvLeftName.visibility = View.VISIBLE
            holder.tvLeftTime.visibility = View.VISIBLE
            MoHuGlide.getInstance().glideImgNoDefault(context, item.senderAvatar, holder.imgLeftUser)
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.LEFT
            holder.frameContent.addView(view, params)
            holder.tvLeftTime.text = if (status != 1) item.senderTime else item.senderTimeStr
            holder.tvLeftName.text = item.senderNickname
        }
    }

    /**
     * Each child view is looked up once when the row is inflated, so binding does no searching.
     * The casts require wx_all_chat_view_holder to contain each of these ids with these view
     * types.
     */
    class WxAllChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardLeftUser = itemView.findViewById(R.id.card_left_user) as CardView
        val cardRightUser = itemView.findViewById(R.id.card_right_user) as CardView
        val imgLeftUser = itemView.findViewById(R.id.img_left_user) as ImageView
        val imgRightUser = itemView.findViewById(R.id.img_right_user) as ImageView
        val frameContent = itemView.findViewById(R.id.frame_content) as FrameLayout
        val tvLeftName = itemView.findViewById(R.id.tv_left_name) as TextView
        val tvRightName = itemView.findViewById(R.id.tv_right_name) as TextView
        val tvLeftTime = itemView.findViewById(R.id.tv_left_time) as TextView
        val tvRightTime = itemView.findViewById(R.id.tv_right_time) as TextView
        val tvCenterTime = itemView.findViewById(R.id.tv_center_time) as TextView
    }
}
