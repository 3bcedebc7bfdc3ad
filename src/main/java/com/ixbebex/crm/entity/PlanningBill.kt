package com.ixbebex.crm.entity

/**
 * One section of the calendar's day list: its kind ("schedule"), the day's to-dos and the date.
 */
data class PlanningBill(
    val type: String,
    val scheduleTaskData: List<ToDoDetail>,
    val date: String
)
