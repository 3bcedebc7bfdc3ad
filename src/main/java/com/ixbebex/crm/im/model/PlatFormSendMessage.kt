package com.ixbebex.crm.im.model

/**
 * 出于平台转发消息的请求体
 */
data class PlatFormSendMessage(
        val messageContents : List<MessageContent>,
        val targetIds : List<TargetId>
)
