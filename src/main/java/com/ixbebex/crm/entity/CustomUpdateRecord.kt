package com.ixbebex.crm.entity

// 定义数据类
data class CustomUpdateRecord(
    val createTime: String,                // 创建时间
    val targetUpdateUser: String,          // 更新用户
    val tenantId: String,                  // 租户ID
    val updateTime: String,                // 更新时间
    val id: Int,                           // 记录ID
    val targetUpdateTime: String,          // 目标更新时间
    val ruleId: Int,                       // 规则ID
    val targetUpdateBy: String             // 更新人ID
)
