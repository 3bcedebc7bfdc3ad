package com.ixbebex.crm.entity

/**
 * A node of sys/user/depart/tree/depart-user: a department (dataType DEPART) with its children, or
 * a user (dataType USER). key identifies the node in the tree; isSelect is the picker's state.
 */
data class DepartmentChildren(
    val id: String,
    val key: String,
    val title: String,
    val dataType: String,
    val userId: String?,
    val children: MutableList<DepartmentChildren>,
    var isSelect: Boolean = false
)
