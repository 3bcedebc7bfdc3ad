/*
 * Holds one followed entry; only three fields are mutable.
 */
package com.valdato.chat.model

data class MyFouceseSub(
    val id: String,
    val userId: Int,
    val name: String,
    val descr: String,
    val portrait: String,

    var followUnreadMsgNum: Int,

    val createTime: String,

    var showRedPoint: Boolean = true,
    var subscriptionMsgVO: SubMessage
)
