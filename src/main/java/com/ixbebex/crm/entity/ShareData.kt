package com.ixbebex.crm.entity

/**********************************************
 * $description : 分享类
 **********************************************/
data class ShareData(
    val WeiXinUrl: String,
    val ActivityUrl: String)
