/*
 * Reconciles the pinned state of the fragment's local RongIMClient conversations with a server
 * list of ChatListEntity. In that list, isTop == 1 means pinned, and conversationType 1 means
 * private, otherwise group. On a SUCCESS result it first unpins local top conversations the server
 * no longer pins. It then pins every server-pinned entry, fetching and inserting at position 0 any
 * that are not in the local list yet. The fragment's list and adapter are only touched inside SDK
 * callbacks.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.im.model.ChatListEntity
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class ConversationSyncObserver(private val fragment: ConversationListFragment) : Observer<Resource<List<ChatListEntity>>> {
    override fun onChanged(resource: Resource<List<ChatListEntity>>?) {
        if (resource?.status == com.ixbebex.commonlibrary.network.Status.SUCCESS) {
            for (conversation in fragment.conversationResult) { // top conversations are listed first; untop those the server no longer marks as top
                if (!conversation.isTop) {
                    break
                }
                // A local top conversation is kept only if the server has the same targetId with
                // isTop == 1; an entry with that id but isTop 0 still leads to unpinning.
                val topTaget = resource.data!!.firstOrNull { i ->
                    i.targetId == conversation.targetId && i.isTop == 1
                }
                if (topTaget == null) {
                    // Unpins in the SDK; only on success is the fragment told, with true as the
                    // second argument, to update its list.
                    RongIMClient.getInstance().setConversationToTop(
                        conversation.conversationType,
                        conversation.targetId,
                        false,
                        false,
                        object : RongIMClient.ResultCallback<Boolean>() {
                            override fun onSuccess(result: Boolean?) {
                                fragment.topConversation(conversation.targetId, true)
                            }

                            override fun onError(errorCode: RongIMClient.ErrorCode?) {

                            }


                        })


                }
            }
            // Second pass: every server-pinned entity must end up pinned locally, either by adding
            // it or by pinning the existing row.
            resource.data!!.forEach { entity ->

                if (entity.isTop == 1) {
                    val top = fragment.conversationResult.firstOrNull { i ->
                        i.targetId == entity.targetId
                    }

                    if (top == null) {
                        // The entity is absent from the local list, so it is pinned in the SDK
                        // first and then read back as a Conversation to insert.
                        RongIMClient.getInstance().setConversationToTop(
                            if (entity.conversationType == 1) Conversation.ConversationType.PRIVATE else Conversation.ConversationType.GROUP,
                            entity.targetId,
                            true,
                            true,
                            object : RongIMClient.ResultCallback<Boolean>() {
                                override fun onSuccess(result: Boolean?) {
                                    RongIMClient.getInstance().getConversation(
                                        if (entity.conversationType == 1) Conversation.ConversationType.PRIVATE else Conversation.ConversationType.GROUP,
                                        entity.targetId,
                                        object : RongIMClient.ResultCallback<Conversation>() {



                                            override fun onSuccess(conversations: Conversation?) {
                                                if (conversations != null) {
                                                    // Records the first fully visible row and its top
                                                    // edge without decoration, so the list can be
                                                    // returned to that index after the insert at 0. A
                                                    // result of -1 means no row is fully visible, and
                                                    // then no restore happens.
                                                    var pos: Int =
                                                        fragment.linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                                                    var top = 0
                                                    if (pos >= 0) {
                                                        val firstVisibleChildView =
                                                            fragment.linearLayoutManager.findViewByPosition(
                                                                pos
                                                            )!!
                                                        // For example, a row whose decorated top is 50 with
                                                        // a top decoration of 10 gives an offset of 40.
                                                        top =
                                                            fragment.linearLayoutManager.getDecoratedTop(
                                                                firstVisibleChildView
                                                            ) - fragment.linearLayoutManager.getTopDecorationHeight(
                                                                firstVisibleChildView
                                                            )

                                                    }

                                                    fragment.addConversation(0,conversations)
                                                    fragment.adapter.notifyItemInserted(0)
                                                    // Every row is rebound with the REBIND_CLICK payload
                                                    // because inserting at 0 shifts the position of all
                                                    // existing rows by one.
                                                    fragment.adapter.notifyItemRangeChanged(0, fragment.conversationResult.size,"REBIND_CLICK")
                                                    if (pos >= 0) {
                                                        // Scrolls back to the same adapter index and offset
                                                        // recorded before the insert.
                                                        fragment.linearLayoutManager.scrollToPositionWithOffset(
                                                            pos,
                                                            top
                                                        );
                                                    }
                                                }
                                                // Runs even when the fetched conversation is null.
                                                fragment.getUnreadCount()

                                            }

                                            override fun onError(errorCode: RongIMClient.ErrorCode?) {

                                            }
                                        }
                                    )
                                }

                                override fun onError(errorCode: RongIMClient.ErrorCode?) {

                                }


                            })
                    } else {
                        // Present locally but not pinned: pin it in the SDK and then update the
                        // fragment with false as the second argument.
                        if (!top.isTop) {
                            RongIMClient.getInstance().setConversationToTop(
                                top.conversationType,
                                top.targetId,
                                true,
                                object : RongIMClient.ResultCallback<Boolean>() {
                                    override fun onSuccess(result: Boolean?) {
                                        fragment.topConversation(entity.targetId, false)
                                    }

                                    override fun onError(errorCode: RongIMClient.ErrorCode?) {

                                    }


                                })
                        }

                    }
                }
            }
            // Only reached on SUCCESS; the pin and unpin callbacks issued above may still be
            // pending when this is set.
            AppInfo.top = true
        }

    }

}
