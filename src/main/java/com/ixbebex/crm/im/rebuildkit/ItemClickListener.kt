/*
 * Handles the two-entry popup menu for a conversation row: entry 0 toggles the pin, and entry 1
 * hands off to the fragment to quit or delete. A pin toggle updates the SDK first. On success it
 * then updates the fragment list, the local top table and the view model's top LiveData, in that
 * order. The popup is hidden right after either choice and again when the SDK answers.
 */
package com.ixbebex.crm.im.rebuildkit

import android.view.View
import android.widget.AdapterView
import com.ixbebex.crm.database.DBmannger
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class ItemClickListener(
    private val fragment: ConversationListFragment,
    private val conversation: Conversation
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
            // Requests the opposite of the conversation's current isTop value.
            RongIMClient.getInstance().setConversationToTop(
                conversation.conversationType,
                conversation.targetId,
                !conversation.isTop,
                object : RongIMClient.ResultCallback<Boolean>() {
                    override fun onError(arg0: RongIMClient.ErrorCode?) {
                        if(fragment.mPopupWindowList!=null){
                            fragment.mPopupWindowList!!.hide()
                        }

                    }
                    override fun onSuccess(result: Boolean?) {
                        fragment.topConversation(conversation.targetId, conversation.isTop)
                        val dbMannger = DBmannger.getInstance(fragment.context!!)
                        // Stores a TopEntity whose second field is 1 for pinned and 0 otherwise.
                        // Its last field is 1 for private chats and 0 for others, the same
                        // conversationType encoding ConversationSyncObserver maps back to PRIVATE.
                        if (conversation.isTop) {
                            // If topDao is null nothing is stored, and the view model and popup
                            // updates below still run.
                            dbMannger.topDao?.insertUser(
                                TopEntity(
                                    conversation.targetId,
                                    1,
                                    0,
                                    if (conversation.conversationType == Conversation.ConversationType.PRIVATE) 1 else 0
                                )
                            )
                        } else {
                            dbMannger.topDao?.insertUser(
                                TopEntity(
                                    conversation.targetId,
                                    0,
                                    0,
                                    if (conversation.conversationType == Conversation.ConversationType.PRIVATE) 1 else 0
                                )
                            )
                        }
                        fragment.imViewModel.setIsTopLiveData(
                            conversation.conversationType,
                            conversation.targetId,
                            conversation.isTop
                        )
                        if(fragment.mPopupWindowList!=null){
                            fragment.mPopupWindowList!!.hide()
                        }
                    }
                })
            // Hides the popup without waiting for the SDK callback; the callbacks check for null
            // before hiding it again.
            if(fragment.mPopupWindowList!=null){
                fragment.mPopupWindowList!!.hide()
            }
        }
        if (position == 1) {
           fragment.quitOrDeleteGroup(  conversation.targetId,conversation.conversationType)
            if(fragment.mPopupWindowList!=null){
                fragment.mPopupWindowList!!.hide()
            }
        }
    }
}
