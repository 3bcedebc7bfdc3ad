package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

/**
 * 历史会话
 *
 */
data class HistoryConversationEvent(val conversation: Conversation, val conversation1: Conversation?, val index: Int)
