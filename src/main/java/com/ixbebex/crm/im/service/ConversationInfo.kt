/*
 * Pairs a conversation's target and type with display data and a mutable selection flag, false by
 * default.
 */
package com.ixbebex.crm.im.service

import io.rong.imlib.model.Conversation

data class ConversationInfo(val targetId: String, val conversationType: Conversation.ConversationType,
                            val portraitUri: String, val name: String, var isSelect: Boolean = false)
