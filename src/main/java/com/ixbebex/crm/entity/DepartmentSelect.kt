/*
 * Holds one picked tree node and derives its ids from dataType: key is the user id for USER and
 * the department id for DEPART, and both are null for any other dataType.
 */
package com.ixbebex.crm.entity

/**
 * A department or user picked in the department tree, by the node's key, title and dataType.
 */
data class DepartmentSelect(
    val key: String,
    val title: String,
    val dataType: String,
    var isSelect: Boolean = false
) {
    val userId: String?
        get() = if (dataType == "USER") key else null

    val departmentId: String?
        get() = if (dataType == "DEPART") key else null

    val departmentName: String
        get() = title
}
