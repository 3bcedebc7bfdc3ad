package com.ixbebex.crm.entity

/**********************************************
* $description :  分享团队待办事项实体类
**********************************************/
data class ShareToDo(
    val targetIds: MutableList<String>,
    val id: String)
