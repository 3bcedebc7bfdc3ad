package com.ixbebex.crm.entity

//客户列表
data class CustomerEnclose(
    val current: Int,
    val total: Int,
    val size: Int,
    val records: MutableList<EncloseRecords>,
    var noMore: Boolean = false
)
