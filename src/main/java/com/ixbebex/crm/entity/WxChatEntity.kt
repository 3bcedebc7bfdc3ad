/*
 * Base chat message that WorkWeChatEntity extends. Only the three flags and progress are var.
 * Every other field is val and is fixed at an empty string when constructed.
 */
package com.ixbebex.crm.entity

open class WxChatEntity {
    var isDowlad = false
    var isPlayer = false
    var isDownOver = false
    val id: String = ""
    val senderId: String = ""
    val senderAvatar: String = ""
    val senderNickname: String = ""
    val senderTag: String = ""
    val sendWechatNO: String = ""
    val targetId: String = ""
    val targetAvatar: String = ""
    val targetNickname: String = ""
    val targetWechatNO: String = ""
    val targetTag: String = ""
    val conversationType: String = "" //会话类型
    val type: String = "" // 消息类型
    val content: String = ""//文本、图片、地址、文件、语音、表情
    val wechatId: String = ""
    val userId: String = ""
    val tenantId: String = ""
    val senderTime: String = ""
    val createTime: String = ""
    val username: String = ""
    val userAvatar: String = ""
    var progress: String = ""
}
