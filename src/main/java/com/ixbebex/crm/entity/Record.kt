/*
 * Holds one record as a Kotlin data class. All but two fields are Strings, and only the select
 * flag is mutable.
 */
package com.ixbebex.crm.entity

/**
 * The generated equals, hashCode and copy include select, so two records that differ only in that
 * flag are not equal.
 */
data class Record(
    val accountingWay: String,
    val createBy: String,
    val createTime: String,
    val createUser: String,
    val deleted: Int,
    val departRelations: String,
    val description: String,
    val dimension: String,
    val fiscalYears: String,
    val id: Int,
    val lockYear: String,
    val name: String,
    val personRelations: String,
    val quota: String,
    val restrictions: String,
    val startMonth: String,
    val status: String,
    val target: String,
    val tenantId: String,
    val timeRuler: String,
    val updateBy: String,
    val updateTime: String,
    val updateUser: String,
    val workdays: String,
    var select: Boolean

)
