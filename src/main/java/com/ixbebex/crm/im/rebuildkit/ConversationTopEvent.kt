/*
 * Pairs a conversation's target id and type with an isTop flag.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class ConversationTopEvent(val targerId: String, val isTop: Boolean, val conversationType: Conversation.ConversationType)
