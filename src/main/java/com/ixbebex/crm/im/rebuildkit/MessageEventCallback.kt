/*
 * Completes a pin request raised by a ConversationTopEvent. Once the SDK reports success, a
 * conversation not yet in the fragment's list is fetched and inserted at the top, and one already
 * listed is updated in place. Errors do nothing beyond a debug log call.
 */
package com.ixbebex.crm.im.rebuildkit

import android.util.Log
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class MessageEventCallback(
    private val fragment: ConversationListFragment,
    private val conversation: Conversation?,
    private val event: ConversationTopEvent
) : RongIMClient.ResultCallback<Boolean>() {
    override fun onSuccess(aBoolean: Boolean?) {
        // A null conversation means the target is not in the list yet, so it is read back from the
        // SDK by the event's conversationType and targerId.
        if (conversation == null) {
            RongIMClient.getInstance().getConversation(
                event.conversationType,
                event.targerId,
                object : RongIMClient.ResultCallback<Conversation?>() {
                    override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                    override fun onSuccess(conversations: Conversation?) {
                        if (conversations != null) {
                            // Same scroll handling as in ConversationSyncObserver: record the
                            // first fully visible row and its offset, insert at 0 and rebind every
                            // row. It then returns to that index and offset unless the index was
                            // -1.
                            var pos: Int =
                                fragment.linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                            var top = 0
                            if (pos >= 0) {
                                val firstVisibleChildView =
                                    fragment.linearLayoutManager.findViewByPosition(pos)!!
                                top =
                                    fragment.linearLayoutManager.getDecoratedTop(firstVisibleChildView) - fragment.linearLayoutManager.getTopDecorationHeight(
                                        firstVisibleChildView
                                    )
                            }
                            fragment.addConversation(0,conversations)
                            fragment.adapter.notifyItemInserted(0)
                            fragment.adapter.notifyItemRangeChanged(0, fragment.conversationResult.size,"REBIND_CLICK")
                            if (pos >= 0) {
                                fragment.linearLayoutManager.scrollToPositionWithOffset(pos, top);
                            }
                        }
                        fragment.getUnreadCount()
                    }
                }
            )
        } else {
            // Already listed, so only the fragment's existing row is updated, with false as the
            // second argument as on the other pin paths.
            fragment.topConversation(event.targerId, false)
        }
    }

    override fun onError(errorCode: RongIMClient.ErrorCode) {
        Log.d("","")
    }
}
