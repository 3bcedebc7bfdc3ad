/*
 * Holds one ConversationInfo as a data class compared by value.
 */
package com.valdato.chat.message

import com.ixbebex.crm.im.service.ConversationInfo

data class FrowardSelect (val conversation: ConversationInfo)
