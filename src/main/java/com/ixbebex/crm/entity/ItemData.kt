package com.ixbebex.crm.entity

//item的类型
data class ItemData(
    val type : String,  //item的type
    val title :String,  //item的title
    var check :Boolean = false,
    var status :String? = null
)
