package com.ixbebex.crm.entity

/**
 * @description 客户分类
 *
 */
data class CustomerType(
        val key: String,
        val value: String,
        var check: Boolean = false)
