/*
 * Holds one customer phase; every field is a String except check, a mutable flag that starts
 * false.
 */
package com.ixbebex.crm.entity

data class CustomerPhase(
    val id: String,
    val name: String,
    val weight: String,
    val invalid: String,
    val tenantId: String,
    val phaseStatus: String,
    val deleted: String,
    val updateTime: String,
    val createTime: String,
    val existBusiness: String,
    var check: Boolean = false
)
