/*
 * Wraps a Conversation together with a mutable atYous flag.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Conversation

data class DConversation(
    var atYous: Boolean,
    val conversation: Conversation
)
