/*
 * Holds one record as a data class whose fields are all non-null and required at construction;
 * only lockYear can be reassigned afterwards.
 */
package com.ixbebex.crm.entity

/**
 * Generated equals, hashCode and copy cover all 28 properties, including the mutable lockYear, so
 * reassigning it changes the hash of an instance already in a hash-based set or map.
 */
data class TargetManageDataBean(
    val accountingWay: String,
    val createBy: String,
    val createTime: String,
    val createUser: String,
    val deleted: Int,
    val departRelations: String,
    val description: String,
    val dimension: String,
    val dimensionStr: String,
    val fiscalYears: String,
    val id: Int,
    var lockYear: String,
    val name: String,
    val personRelations: String,
    val quota: String,
    val quotaStr: String,
    val restrictions: String,
    val startMonth: String,
    val status: String,
    val target: String,
    val targetStr: String,
    val tenantId: String,
    val timeRuler: String,
    val timeRulerStr: String,
    val updateBy: String,
    val updateTime: String,
    val updateUser: String,
    val workdays: String
)
