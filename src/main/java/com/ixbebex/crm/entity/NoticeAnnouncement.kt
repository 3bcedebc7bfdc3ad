package com.ixbebex.crm.entity

/**
 * All fields are non-null; publishTime stays text, never parsed here.
 */
data class NoticeAnnouncement(
    val id: String,
    val title: String,//标题
    val content: String,//内容
    val status: String,//状态
    val publishTime: String,//时间
    val publishUser: String//人名
)
