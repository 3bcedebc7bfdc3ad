package com.ixbebex.crm.entity

data class ToDoList(
    val records: List<ToDoDetail>
)
