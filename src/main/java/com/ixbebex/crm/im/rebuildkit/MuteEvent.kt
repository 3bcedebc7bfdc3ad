/*
 * Carries a target id with a notification status, which may be null.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class MuteEvent(val targerId: String, val status: Conversation.ConversationNotificationStatus?)
