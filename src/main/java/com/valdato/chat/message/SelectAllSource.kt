/*
 * The list reference is fixed, but its ConversationInfo contents can still change.
 */
package com.valdato.chat.message

import com.ixbebex.crm.im.service.ConversationInfo

data class SelectAllSource(val mutableList: MutableList<ConversationInfo>)
