package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One sale chance of the chance lists (SalesChanceList.records); selected is the pickers' state.
 */
@Parcelize
data class SalesChance(
    val id: String,
    val name: String,
    val code: String,
    val customerId: String,
    val leaderName: String,
    val chanceMoneyStr: String,
    val statementTime: String,
    val salePhaseName: String,
    val salePhaseStatus: String,
    val salePhaseStatusCode: String,
    val backlogVOs: List<UpcomingBean>?,
    var selected: Boolean = false
) : Parcelable
