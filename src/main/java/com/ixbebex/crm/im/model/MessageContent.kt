/*
 * Holds one message's fields as strings that all default to empty, so callers pass only what
 * applies.
 */
package com.ixbebex.crm.im.model

data class MessageContent(
        val name: String = "",
        val duration: String = "",
        val size: String = "",
        val fileType: String = "",
        val content: String = "",
        val fileUrl: String = "",
        val type: String = "",
        val width: String = "",
        val height: String = ""
)
