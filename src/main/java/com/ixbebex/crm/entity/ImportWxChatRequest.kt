/*
 * Groups a mutable list of ImportWechatParamDTO entries with one levelId.
 */
package com.ixbebex.crm.entity

data class ImportWxChatRequest(
    val importWechatParamDTOs: MutableList<ImportWechatParamDTO>,
    val levelId: Int
)
