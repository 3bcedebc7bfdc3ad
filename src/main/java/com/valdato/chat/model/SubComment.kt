/*
 * Holds one comment's fields, each defaulting to an empty string except replyComments, which has
 * no default and so must always be passed as a list of SubReply.
 */
package com.valdato.chat.model

data class SubComment(
    val id: String = "",
    val userId: String = "",
    val msgId: String = "",
    val parentId: String = "",
    val updateTime: String = "",
    val createTime: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val type: String = "",
    val status: String = "",   //  THUMB_UP 2点赞 ，1评论   2条信息 ，1发布
    val content: String = "",
    val replyComments:List<SubReply>
)
