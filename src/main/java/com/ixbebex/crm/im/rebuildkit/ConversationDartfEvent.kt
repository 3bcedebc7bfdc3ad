/*
 * Pairs text with the conversation it belongs to, identified by type and target id.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class ConversationDartfEvent(
        val targerId:String,//targerId消息所属id
        val dartf:String,//要保存的文本
        val conversationType: Conversation.ConversationType
)
