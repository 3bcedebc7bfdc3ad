package com.ixbebex.crm.entity

/**
 * 员工数据
 */
data class DepartmentBean(var id: String,
                          var departName: String,
                          var dataType: String,
                          var isSelect: Boolean = false)
