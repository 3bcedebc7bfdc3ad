/*
 * Carries a conversation's target id and type, plus a notification status that may be null.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class ConversationNotificationEvent(
    val targerId: String,
    val conversationType: Conversation.ConversationType,
    val status: Conversation.ConversationNotificationStatus?
)
