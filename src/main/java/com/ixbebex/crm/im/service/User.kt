/*
 * Immutable user record with id, profile fields and a deleted flag.
 */
package com.ixbebex.crm.im.service

data class User(
    val id: String,
    val nickname: String,
    val portraitUri: String,
    val gender: String,
    val phone: String,
    val deleted: Int
)
