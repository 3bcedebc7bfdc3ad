/*
 * Immutable record pairing a user id with a display name and an avatar string.
 */
package com.ixbebex.crm.entity

data class Lead(
        val userId: String,
        val realname: String,
        val avatar: String
)
