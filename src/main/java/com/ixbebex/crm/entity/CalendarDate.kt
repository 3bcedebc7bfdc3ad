package com.ixbebex.crm.entity

/**
 * 类描述：日历对象
 */
data class CalendarDate
    (
    var isToDay: Boolean = false,
    var hasScheduleTask: Boolean = false,
    // 当前日期待办
    var backlogVOS: List<ToDoDetail> = arrayListOf(),
    // 当前日期
    var date: String = "",
    // 月份
    var mounth: String = ""
)
