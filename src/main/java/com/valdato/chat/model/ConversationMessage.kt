/*
 * Immutable display data for one entry, with a mutable subscribe flag.
 */
package com.valdato.chat.model

data class ConversationMessage(
    val id: String,
    val name: String,
    val description: String,
    val portrait: String,
    var subscribe:Boolean
)
