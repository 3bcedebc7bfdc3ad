/*
 * Shows a dialog for one conversation with two actions: pin or unpin, and delete. The conversation
 * arrives through the fragment arguments that getInstance sets. onCreateView reads it to label the
 * pin action, and each action passes the conversation to the matching caller-supplied callback,
 * then dismisses the dialog. onStart makes the window background transparent and stretches the
 * window to full width with content height.
 */
package com.ixbebex.crm.im.rebuildkit

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ixbebex.crm.R

import io.rong.imlib.model.Conversation

class ConversationDialog: DialogFragment() {
    /**
     * Both callbacks must be assigned before a tap, including after the fragment is recreated. If
     * one is unassigned, it throws when its listener runs.
     */
    lateinit var onClickTop: ((Conversation) -> Unit)
    lateinit var onClickDel: ((Conversation) -> Unit)
    private lateinit var tvTop: TextView
    private lateinit var tvDel: TextView

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val window: Window = dialog!!.window!!
        val lp = window.attributes
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requires arguments built by getInstance; a fragment created any other way has none and
        // fails here.
        val conversation:Conversation = arguments!!.getParcelable(CONVERSATION)!!
        var view = inflater.inflate(R.layout.conversation_dialog,null)
        tvTop = view.findViewById(R.id.tv_top)
        tvDel = view.findViewById(R.id.tv_del)
        // The label offers to unpin when the conversation is already pinned.
        if (conversation.isTop){
            tvTop.text = "取消置顶"
        }else{
            tvTop.text = "置顶"
        }
        tvTop.setOnClickListener{
            onClickTop(conversation)
            dismiss()
        }
        tvDel.setOnClickListener {
            onClickDel(conversation)
            dismiss()
        }
        return view
    }

    companion object{
        private const val CONVERSATION = "conversation"

        /**
         * Stores the conversation as a Parcelable in the arguments, so it survives fragment
         * recreation.
         */
        fun getInstance(conversation: Conversation):ConversationDialog{
            val fragment = ConversationDialog()
            val bundle = Bundle()
            bundle.putParcelable(CONVERSATION, conversation)
            fragment.arguments = bundle
            return fragment
        }
    }

}
