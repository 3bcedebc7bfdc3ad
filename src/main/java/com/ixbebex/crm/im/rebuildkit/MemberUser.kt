/*
 * Immutable holder for a member user's seven profile fields, compared by value.
 */
package com.ixbebex.crm.im.rebuildkit

data class MemberUser(
        val portraitUri: String,
        val deleted: Int,
        val gender: String,
        val phone: String,
        val nickname: String,
        val id: String,
        val stAccount: String,
)
