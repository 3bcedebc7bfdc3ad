/*
 * Immutable record of one notice, with id, name, backlog time, title and scene all as strings.
 */
package com.ixbebex.crm.entity

data class MessageNotice(
        val id: String,
        val realname: String,
        val backlogTime: String,
        val title: String,
        val scene: String
)
