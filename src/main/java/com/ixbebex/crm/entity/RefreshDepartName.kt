/*
 * Wraps a single DepartmentInfo value. Equality delegates to that value's own equals.
 */
package com.ixbebex.crm.entity

data class RefreshDepartName(val departmentInfo: DepartmentInfo)
