/*
 * Holds one target record: twelve monthly target amounts as Double, plus year, department, tenant
 * and audit fields with Long times. Implementing Serializable lets instances pass through Java
 * serialization.
 */
package com.ixbebex.crm.entity

import java.io.Serializable

/**
 * Only type and targetTotal are var; data-class equals and hashCode cover them, so changing either
 * changes equality.
 */
data class TargetManageTypeByCustomData(
    val aprilTarget: Double,
    val augustTarget: Double,
    val createBy: String,
    val createTime: Long,
    val decemberTarget: Double,
    val februaryTarget: Double,
    val id: Int,
    val januaryTarget : Double,
    val julyTarget: Double,
    val juneTarget: Double,
    val marchTarget : Double,
    val mayTarget: Double,
    val novemberTarget :Double,
    val octoberTarget: Double,
    val septemberTarget: Double,
    val targetAvatar: String,
    val targetDepartId: String,
    val targetDirectDepartId: String,
    val targetId: String,
    val targetName: String,
    val targetStatus: String,
    val targetType: String,
    val targetYear: String,
    val targetYearId: Int,
    val tenantId : String,
    var type : String,
    val updateBy: String,
    val updateTime: Long,
    var targetTotal : String?
) : Serializable {}
