/*
 * Pairs a wechatId with a userId; ImportWxChatRequest holds a list of these.
 */
package com.ixbebex.crm.entity

data class ImportWechatParamDTO(
    val wechatId: String,
    val userId: String
)
