package com.ixbebex.crm.ui.marketing.repayment_plan

/**
 * Fields are mutable, so equality and hashCode change after any edit.
 */
data class FilterBean(
    var content:String,
    var check:Boolean = false,
    var isSortUp: Boolean? = null, //null 表示没做排序 false 降序 true 升序
    var isSortVisible: Boolean = false,
    var isSortVisibleClick: Boolean = false,
    var sortDesc: String = ""
)
