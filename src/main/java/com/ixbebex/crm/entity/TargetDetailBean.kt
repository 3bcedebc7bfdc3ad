/*
 * Holds one target record: its name, dimension, quota, time rule, fiscal years and relations, plus
 * tenant, deleted flag and create/update audit data. Several values come in pairs of a raw string
 * and an "Str" display string, as with dimension and dimensionStr.
 */
package com.ixbebex.crm.entity

/**
 * Every property is non-null and has no default, so each must be supplied. The condition list is
 * List<Any>, so its elements carry no typed structure here.
 */
data class TargetDetailBean(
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
    val lockYear: String,
    val name: String,
    val personRelations: String,
    val quota: String,
    val quotaStr: String,
    val restrictions: String,
    val startMonth: String,
    val status: String,
    val target: String,
    val targetRuleConditionVOS: List<Any>,
    val targetRulePerCommissionVOS: List<TargetRulePerCommissionVOS>,
    val targetStr: String,
    val tenantId: String,
    val timeRuler: String,
    val timeRulerStr: String,
    val updateBy: String,
    val updateTime: String,
    val updateUser: String,
    val workdays: String
)
