package com.ixbebex.crm.entity

/**
 * @description   客户跟进数量
 */
data class CustomerStatisticsUser( //员工名字
    val realname: String,
    //员工客户数量
    val customerCount: String)
