/*
 * Holds a user's profile fields and counts in a data class whose properties are all mutable.
 */
package com.ixbebex.crm.entity

/**
 * Each String field is nullable with no default, so it must be passed; the four Int fields default
 * to 0.
 */
data class RecordWeChat(
    var gender: String?,
    var chatTime: String?,
    var avatar: String?,
    var userId: String?,
    var workId: String?,
    var realname: String?,
    var groupCount: Int = 0,
    var createTime: String?,
    var name: String?,
    var id: Int = 0,
    var status: Int = 0,
    var username: String?,
    var customerCount: Int = 0
)
