/*
 * Holds one user's profile and chat fields, every value kept as a String.
 */
package com.ixbebex.crm.entity

data class WxUserEntity(
    val id: String,
    val userId: String,
    val wechatId: String,
    val avatar: String,
    val nickname: String,
    val phone: String,
    val wechatNo: String,
    val gender: String,
    val verifyStatus: String,
    val chatTime: String
)
