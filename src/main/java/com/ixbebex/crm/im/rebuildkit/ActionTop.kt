/*
 * Carries a conversation's type, target id and whether it is pinned.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class ActionTop(
        val conversationType: Conversation.ConversationType,
        val targerId:String,
        val isTop:Boolean
)
