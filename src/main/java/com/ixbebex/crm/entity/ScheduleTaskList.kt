package com.ixbebex.crm.entity

/**
 * Only date has a default; the other three must always be passed.
 */
data class ScheduleTaskList(
    val date: String = "",
    val currentDate: Boolean,
    val existBacklog: Int,
    val backlogVOS: List<ToDoDetail>)
