package com.ixbebex.crm.entity

/**********************************************
* $description :  筛选数据类
**********************************************/
data class SelectTimeItem(
    val name: String,
    val value: Int,
    var isSelect: Boolean = false)
