/*
 * Pairs a target id with a conversation type as one immutable value.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class DelConversationEvent(val targerId: String, val type: Conversation.ConversationType)
