package com.ixbebex.crm.entity

//我的任务列表
data class MyTaskList(
    val current: Int, //当前页
    val pages: Int, //总页数
    val total: Int, //条数
    val size: Int,
    val records: List<ScheduleTask>
)
