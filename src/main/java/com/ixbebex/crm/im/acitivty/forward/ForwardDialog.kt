/*
 * Centered confirmation popup that previews the first message being forwarded. It shows either one
 * recipient's avatar and name or a horizontal strip of all recipients. Both lists must be
 * non-empty, since the first element of each is read unconditionally. Cancel only dismisses.
 * Confirm dismisses and then invokes onClick, which the caller must assign before the user can tap
 * it.
 */
package com.ixbebex.crm.im.acitivty.forward

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.util.MoHuGlide
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

class ForwardDialog(context: Context,
                    val messages: List<Message>, val conversationInfos: List<ConversationInfo>,
                    val shareToDo: Boolean = false
) : CenterPopupView(context) {
    /**
     * Layout hook of the popup base class; onCreate looks up its views inside this layout.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.forward_dialog
    }

    lateinit var onClick: () -> Unit
    override fun onCreate() {
        super.onCreate()
        if (shareToDo) {
            // In to-do sharing mode the first message must hold CyShareToDo content. The preview
            // is a to-do label followed by that item's name.
            findViewById<TextView>(R.id.tvMessage).text = "[待办事项]${(messages[0].content as CyShareToDo).getName()}"
        } else {
            // Several messages are summarized by the first one plus an ellipsis; two texts "hi"
            // and "ok" show "hi...". Any content that is not an image must be a TextMessage, or
            // the cast throws.
            if (messages.size > 1) {
                val msg = if (messages[0].content is ImageMessage) {
                    "[图片]..."
                } else {
                    "${(messages[0].content as TextMessage).content}..."
                }
                findViewById<TextView>(R.id.tvMessage).text = msg
            } else {
                val msg = if (messages[0].content is ImageMessage) {
                    "[图片]"
                } else {
                    "${(messages[0].content as TextMessage).content}"
                }
                findViewById<TextView>(R.id.tvMessage).text = msg
            }
        }
        // With more than one recipient, the single-recipient row is hidden and HeadAdapter lists
        // everyone horizontally. With exactly one, the list is hidden instead.
        if (conversationInfos.size > 1) {
            findViewById<LinearLayout>(R.id.singleForward).visibility = GONE
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
            findViewById<RecyclerView>(R.id.recycleView).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.recycleView).adapter = HeadAdapter(context, conversationInfos)
        } else {
            findViewById<RecyclerView>(R.id.recycleView).visibility = GONE
            MoHuGlide.getInstance().glideImgNoDefault(context,
                conversationInfos[0].portraitUri, findViewById<ImageView>(R.id.imgHead))
            findViewById<TextView>(R.id.tvName).text = conversationInfos[0].name
        }
        findViewById<TextView>(R.id.tvCancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tvEnsure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismiss runs first, so the caller's action starts while the popup is already
                // closing.
                dismiss()
                onClick.invoke()
            }
        })
    }
}
