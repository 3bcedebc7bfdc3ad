/*
 * Builds a centered popup of actions for one IM message: copy, delete, recall, resend and more.
 * onCreate sets the visibility of the copy, resend and recall rows from the content type, send
 * status, conversation type and the isMannager flag. Delete and more keep their layout visibility.
 * Each of the five rows then dismisses the popup and passes the message to its matching callback.
 */
package com.ixbebex.crm.im

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.message.CyShareToDo

import io.rong.imlib.RongIMClient
import io.rong.imlib.location.message.RealTimeLocationStartMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.LocationMessage
import io.rong.message.NotificationMessage
import io.rong.message.ReferenceMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

class IMMessageDialog(
    context: Context,
    val message: Message,
    val isMannager: Boolean
) : CenterPopupView(context) {

    /**
     * These lateinit callbacks must be assigned before the user taps the matching row, or the tap
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tvCopyMessageOnClick: (message: Message) -> Unit
    lateinit var tvDelMessageOnClick: (message: Message) -> Unit
    lateinit var tvRecallMessageOnClick: (message: Message) -> Unit
    lateinit var tvResendMessageOnClick: (message: Message) -> Unit
    lateinit var tvMoreMessageOnClick: (message: Message) -> Unit

    override fun onCreate() {
        super.onCreate()

        val content = message.content
        // For example, an undestructed TextMessage in a private chat shows Copy, but the same
        // message in an ENCRYPTED conversation hides it.
        if ((content is TextMessage || content is ReferenceMessage) && message.conversationType != Conversation.ConversationType.ENCRYPTED && !content.isDestruct) {
            findViewById<TextView>(R.id.tvCopyMessage).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvCopyMessage).visibility = View.GONE
        }

        if (content is NotificationMessage || content is VoiceMessage || content is CyShareToDo || content is RealTimeLocationStartMessage ||
            message.sentStatus == Message.SentStatus.FAILED || message.sentStatus == Message.SentStatus.CANCELED
        ) {
            findViewById<TextView>(R.id.tvResendMessage).visibility = View.GONE
        } else {
            // When the first test passes, resend is still hidden for burn-after-reading content,
            // encrypted chats or locations. A sent TextMessage with destructTime 0 in a private
            // chat shows it.
            if (content.destructTime != 0L || message.conversationType == Conversation.ConversationType.ENCRYPTED || content is LocationMessage) {
                findViewById<TextView>(R.id.tvResendMessage).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvResendMessage).visibility = View.VISIBLE
            }
        }

        // With the manager flag, recall ignores the sender and the message age and requires only a
        // non-failed, non-canceled, non-encrypted message.
        if (isMannager) {
            if (message.sentStatus == Message.SentStatus.FAILED ||
                message.sentStatus == Message.SentStatus.CANCELED ||
                message.conversationType == Conversation.ConversationType.ENCRYPTED
            ) {
                findViewById<TextView>(R.id.tvRecallMessage).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvRecallMessage).visibility = View.VISIBLE
            }
        } else {
            // 自己发送且两分钟内的消息才可撤回
            if (message.senderUserId == RongIMClient.getInstance().currentUserId &&
                (System.currentTimeMillis() - message.sentTime) < 120000 &&
                message.sentStatus != Message.SentStatus.FAILED && message.sentStatus != Message.SentStatus.CANCELED &&
                message.conversationType != Conversation.ConversationType.ENCRYPTED
            ) {
                findViewById<TextView>(R.id.tvRecallMessage).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvRecallMessage).visibility = View.GONE
            }
        }

        // Each handler dismisses the popup before invoking its callback with the same message.
        findViewById<TextView>(R.id.tvCopyMessage).setOnClickListener {
            dismiss()
            tvCopyMessageOnClick(message)
        }

        findViewById<TextView>(R.id.tvDelMessage).setOnClickListener {
            dismiss()
            tvDelMessageOnClick(message)
        }

        findViewById<TextView>(R.id.tvRecallMessage).setOnClickListener {
            dismiss()
            tvRecallMessageOnClick(message)
        }

        findViewById<TextView>(R.id.tvResendMessage).setOnClickListener {
            dismiss()
            tvResendMessageOnClick(message)
        }

        findViewById<TextView>(R.id.tvMoreMessage).setOnClickListener {
            dismiss()
            tvMoreMessageOnClick(message)
        }
    }

    /**
     * Supplies the layout that holds the five tv rows looked up in onCreate.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.im_message_dialog
    }
}
