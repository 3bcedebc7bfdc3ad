/*
 * Generic paged result that holds a record list with page counters defaulting to zero and a
 * no-data flag; records, total and noData can be reassigned after construction.
 */
package com.ixbebex.crm.entity

data class TargetManageBean<T>(
    /**
     * 数据列表
     */
    var records: MutableList<T> = arrayListOf(),
    /**
     * 	当前第几页
     */
    val current: Int = 0,
    /**
     * 	总页数
     */
    val pages: Int = 0,
    /**
     * 	总条数
     */
    var total: Int = 0,
    /**
     * 每页条数
     */
    val size: Int = 0,

    /**
     * 是否有数据
     */
    var noData: Boolean = false
)
