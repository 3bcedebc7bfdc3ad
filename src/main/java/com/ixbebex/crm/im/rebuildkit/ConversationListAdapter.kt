/*
 * Binds each Conversation of a shared mutable list to a row. The title and portrait come from
 * DGroupInfoCrash for groups and from DUserInfoCrash otherwise, both looked up by targetId. The
 * preview text is built by summary, which hands the message itself to contentSummary. Row taps
 * reach the lambdas set through setOnClickListener and setOnLongClickListener with the row's
 * current position. Whenever rows are inserted or removed, or the whole list is reloaded through
 * notifyDataSetChanged1, the list size goes out as a MessageCount event on EventBus.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.MessageCount
import com.ixbebex.crm.im.message.CyAccountShareMessage
import com.ixbebex.crm.im.message.CyGroupApplyMessage
import com.ixbebex.crm.im.message.CyGroupAuthMessage
import com.ixbebex.crm.im.message.CyGroupCommonMessage
import com.ixbebex.crm.im.message.CyInvGroupMessage
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.im.message.CySubShareImageMessage
import com.ixbebex.crm.im.message.MemberProtocetMessage
import com.ixbebex.crm.im.message.SealGroupNotificationMessage
import com.ixbebex.crm.util.MoHuGlide
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.calllib.message.MultiCallEndMessage
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.ContactNotificationMessage
import io.rong.message.GIFMessage
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.LocationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.ReferenceMessage
import io.rong.message.SightMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import org.greenrobot.eventbus.EventBus

/**
 * The rows of the conversation list: portrait and name from the caches (DUserInfoCrash /
 * DGroupInfoCrash), the latest message (or the draft), its time, the unread count and the pin.
 * It works on the fragment's list itself: the move functions reorder that list.
 */
class ConversationListAdapter(private val conversations: MutableList<Conversation>, private val context: Context?) :
    RecyclerView.Adapter<ConversationListAdapter.ViewHolder>() {

    init {
        // Rows added or removed one at a time (a new conversation, a deletion) update the fragment's empty view too.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only inserts and removals are heard; moves and changes keep the size, so the move
            // functions post no count.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyCount()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyCount()
        })
    }

    private fun notifyCount() {
        // Posts the size at the time of the notice, e.g. 4 right after one row of 5 is removed.
        EventBus.getDefault().post(MessageCount(conversations.size))
    }

    /**
     * Null until set: a tap then does nothing, and an unset long-click returns false so the press
     * counts as unhandled.
     */
    private var onClick: ((View, Int) -> Unit)? = null
    private var onLongClick: ((View, Int) -> Boolean)? = null

    fun setOnClickListener(listener: (View, Int) -> Unit) {
        onClick = listener
    }

    fun setOnLongClickListener(listener: (View, Int) -> Boolean) {
        onLongClick = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgPortrait: ImageView = view.findViewById(R.id.img_portrait)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvUnread: TextView = view.findViewById(R.id.tv_unread)
        val imgMute: ImageView = view.findViewById(R.id.img_mute)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.conversation_list_item, parent, false))

    override fun getItemCount(): Int = conversations.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val conversation = conversations[position]
        val ctx = holder.itemView.context
        // Any type other than GROUP, including private chats and system conversations, is treated
        // as a user and looked up in the user cache.
        val isGroup = conversation.conversationType == Conversation.ConversationType.GROUP
        if (isGroup) {
            val group = DGroupInfoCrash.instance(ctx).getGroupInfo(conversation.targetId)
            holder.tvTitle.text = group.groupName
            MoHuGlide.getInstance().glideImg(ctx, group.portraitUri, holder.imgPortrait, R.drawable.rc_portrait)
        } else {
            val user = DUserInfoCrash.instance(ctx).getUserInfo(conversation.targetId)
            holder.tvTitle.text = user.userName
            MoHuGlide.getInstance().glideImg(ctx, user.portraitUri, holder.imgPortrait, R.drawable.rc_portrait)
        }
        holder.tvContent.text = summary(conversation, ctx)
        // A sentTime of 0 or less leaves the time blank instead of formatting it.
        holder.tvTime.text = if (conversation.sentTime > 0) formatConversationTime(conversation.sentTime) else ""

        val mute = conversation.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
        holder.imgMute.visibility = if (mute) View.VISIBLE else View.GONE
        val unread = conversation.unreadMessageCount
        // The badge is hidden for 0 whether muted or not; otherwise a count over 99 reads "99+",
        // e.g. 150, while 99 reads "99".
        holder.tvUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // A muted conversation shows only a dot.
        holder.tvUnread.text = if (mute) "" else if (unread > 99) "99+" else unread.toString()
        // The else branch matters because rows are recycled: without it, a row once bound to a
        // pinned conversation would keep the tint.
        holder.itemView.setBackgroundColor(if (conversation.isTop) Color.parseColor("#F5F6F8") else Color.WHITE)

        // The position is read at tap time, not at bind, because rows move after binding;
        // NO_POSITION (-1), as during a removal, is dropped.
        holder.itemView.setOnClickListener { v -> holder.adapterPosition.takeIf { it >= 0 }?.let { onClick?.invoke(v, it) } }
        holder.itemView.setOnLongClickListener { v -> holder.adapterPosition.takeIf { it >= 0 }?.let { onLongClick?.invoke(v, it) } ?: false }
    }

    /** The list changed as a whole; the fragment's empty view follows the count. */
    fun notifyDataSetChanged1() {
        notifyDataSetChanged()
        // The observer does not hear a full change, so this function posts the count itself.
        EventBus.getDefault().post(MessageCount(conversations.size))
    }

    /** A conversation with a new message goes first: first of all when pinned, else after the pinned ones. */
    fun moveToTop(index: Int) {
        val conversation = conversations.removeAt(index)
        // Example: with [P1, P2, A, B, C], where P1 and P2 are pinned, moveToTop(4) takes out C,
        // counts two pinned rows and puts C at 2, giving [P1, P2, C, A, B]; a pinned conversation
        // goes to 0, ahead of the other pinned ones.
        val target = if (conversation.isTop) 0 else conversations.count { it.isTop }
        conversations.add(target, conversation)
        notifyItemMoved(index, target)
        // After the move the row is rebound so its new preview, time and count show.
        notifyItemChanged(target)
    }

    /** Pins the conversation: it goes first. */
    fun goToTop(index: Int) {
        val conversation = conversations.removeAt(index)
        // Only the local Conversation object is changed, but later moveToTop and cancleToTop calls
        // read this isTop.
        conversation.isTop = true
        conversations.add(0, conversation)
        notifyItemMoved(index, 0)
        notifyItemChanged(0)
    }

    /** Unpins the conversation: it goes back among the others by the time of its latest message. */
    fun cancleToTop(index: Int) {
        val conversation = conversations.removeAt(index)
        conversation.isTop = false
        // Expects pinned rows first and the rest by falling time. Example: times [P 50, 90, 70,
        // 30] and an unpinned conversation at 60 give index 3, so it lands before 30. An equal
        // time is not older, so the conversation goes after rows with the same time.
        var target = conversations.indexOfFirst { !it.isTop && it.sentTime < conversation.sentTime }
        // indexOfFirst returns -1 when no unpinned row is older, so the conversation goes last.
        if (target < 0) target = conversations.size
        conversations.add(target, conversation)
        notifyItemMoved(index, target)
        notifyItemChanged(target)
    }

    private fun summary(conversation: Conversation, ctx: Context): CharSequence {
        // A non-empty draft wins over the latest message. The colour span is set while the builder
        // holds only the label, so the appended draft stays uncoloured.
        if (!conversation.draft.isNullOrEmpty()) {
            return SpannableStringBuilder("[草稿]").apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#F14747")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(conversation.draft)
            }
        }
        // Without a latest message the preview is empty, with no failure label or sender name.
        val content = conversation.latestMessage ?: return ""
        val text = contentSummary(content, conversation, ctx)
        val builder = SpannableStringBuilder()
        // Only the current user's own failed message gets the label; as with the draft, its span
        // is set before more text is appended.
        if (conversation.senderUserId == RongIMClient.getInstance().currentUserId && conversation.sentStatus == Message.SentStatus.FAILED) {
            builder.append("[发送失败]")
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#F14747")), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // In a group, a user's message is shown with the sender's name.
        val userMessage = content is TextMessage || content is ImageMessage || content is GIFMessage || content is SightMessage ||
            content is VoiceMessage || content is LocationMessage || content is ReferenceMessage || content is CyShareToDo
        val sender = conversation.senderUserId
        // Notices such as recalls, group changes and call ends are not in userMessage, so they
        // show without a name even in a group.
        if (conversation.conversationType == Conversation.ConversationType.GROUP && userMessage && !sender.isNullOrEmpty()) {
            // The member cache gives the name within this group, and the user cache is asked when
            // that is empty. If both are empty, no "name: " prefix is added; a name such as Ann
            // gives "Ann: hello".
            val name = DGroupUserInfoCrash.instance(ctx).getGroupMemberInfo(sender, conversation.targetId).userName
                .ifEmpty { DUserInfoCrash.instance(ctx).getUserInfo(sender).userName }
            if (name.isNotEmpty()) builder.append(name).append(": ")
        }
        // The parts come in this order: failure label, sender name with colon, then the content
        // preview.
        return builder.append(text)
    }

    /**
     * Picks the preview by the content's runtime class; the first matching branch wins, and any
     * other type gives an empty preview, so a new message type shows nothing until it gets a
     * branch.
     */
    private fun contentSummary(content: MessageContent, conversation: Conversation, ctx: Context): CharSequence = when (content) {
        is TextMessage -> content.content ?: ""
        is ImageMessage -> "[图片]"
        is GIFMessage -> "[动图]"
        is SightMessage -> "[视频]"
        is VoiceMessage -> "[语音]"
        is LocationMessage -> locationMessageItemProvider()
        is ReferenceMessage -> "[引用]"
        is CyShareToDo -> cyShareToDo(content)
        is RecallNotificationMessage -> recallNotificationMessageProvide(content, conversation, ctx)
        is GroupNotificationMessage -> groupNotificationMessageProvider(content, ctx, conversation.targetId)
        is ContactNotificationMessage -> contactNotificationMessageProvider(content, ctx)
        is CyGroupApplyMessage -> cyGroupApplyMessageItemProvider(content, conversation.targetId, ctx)
        is CyGroupAuthMessage -> cyGroupAuthMessageItemProvide(content)
        is CyInvGroupMessage -> cyInvGroupMessageItemProvide(content, conversation.targetId)
        is CyGroupCommonMessage -> cyGroupCommonMessageProvide(content)
        is MemberProtocetMessage -> memberProtocetMessageProvide(content)
        is SealGroupNotificationMessage -> sealGroupNotificationMessageProvide(content)
        is MultiCallEndMessage -> multiCallMessageProvider(content)
        is CallSTerminateMessage -> callEndMessageItemProvider(content)
        is CyAccountShareMessage -> cyAccountShareMessage(content)
        is CySubShareImageMessage -> cySubShareImageMessage(content)
        else -> SpannableString("")
    }
}
