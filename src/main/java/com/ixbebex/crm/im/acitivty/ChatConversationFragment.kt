/*
 * Extends the kit's conversation fragment in two ways. Send-status events for the current user's
 * messages are re-posted on EventBus, and album results are turned into image sends through the
 * view model. The conversation is read from the hosting Activity's URI, which ConversationActivity
 * checks before it adds this fragment.
 */
package com.ixbebex.crm.im.acitivty

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.crm.im.rebuildkit.RefreshSendMessageStatus
import com.ixbebex.crm.im.viewmodel.ConversationFragmentViewModle
import com.zhihu.matisse.Matisse
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * The kit's conversation screen with the app's image sending: the pictures chosen in the album
 * plugin (SealImgPlug, Matisse, request 2013) are uploaded and sent by ConversationFragmentViewModle.
 * The send status of the user's messages goes to the conversation list (RefreshSendMessageStatus).
 */
class ChatConversationFragment : ConversationFragment() {

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so the sends in flight
     * survive a configuration change.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(ConversationFragmentViewModle::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sends run while someone observes them.
        viewModel.sendMessage.observe(viewLifecycleOwner, Observer { })
    }

    override fun onEventMainThread(message: Message) {
        super.onEventMainThread(message)
        val status = message.sentStatus
        // Messages from other senders and events without a status are not forwarded.
        if (status != null && message.senderUserId == RongIMClient.getInstance().currentUserId) {
            EventBus.getDefault().post(RefreshSendMessageStatus(message.targetId, status))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album request answered with OK continues. Any missing piece below ends the
        // handling without sending.
        if (requestCode != REQUEST_CODE_CHOOSE || resultCode != Activity.RESULT_OK) return
        val uris = data?.getParcelableArrayListExtra<Uri>(Matisse.EXTRA_RESULT_SELECTION) ?: return
        val conversation = activity?.intent?.data ?: return
        val targetId = conversation.getQueryParameter("targetId") ?: return
        // The last path segment names the type in lower case, so group becomes GROUP. Locale.US
        // keeps the upper-casing the same whatever the device language.
        val type = Conversation.ConversationType.valueOf(conversation.lastPathSegment!!.uppercase(Locale.US))
        viewModel.sendMessage(uris, type, targetId)
    }

    companion object {
        /** SealImgPlug's request code for the album. */
        const val REQUEST_CODE_CHOOSE = 2013
    }
}
