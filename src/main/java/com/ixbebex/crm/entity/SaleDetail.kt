/*
 * Holds one sale record as an immutable data class that Android components can pass through a
 * Parcel. Nearly every value, including amounts, counts, rates and dates, is kept as a String.
 * Only phaseChangeTime, leaderChangeTime and the nested PartakeList and UpcomingBean lists may be
 * null.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the primary constructor, so every property is
 * written and read in declaration order. Adding, removing or reordering properties changes that
 * layout, and PartakeList and UpcomingBean must be types Parcelize can write.
 */
@Parcelize
data class SaleDetail
(

        val id: String,
        val name: String,
        val code: String,
        val leaderId: String,//归属人ID
        val leaderName: String,//归属人名称
        val leaderDepartId: String,//归属部门
        val leaderDepartName: String,//归属部门名称

        val customerId: String,
        val customerName: String,//客户名称
        val statementTime: String,//预计成交日期
        val phaseChangeTime: String?,
        val contactId: String,
        val contactName: String,//联系人
        val salePhaseId: String,//销售阶段id
        val goodsTotalStr: String,//产品总数量
        val salePhaseCode: String,//销售阶段编码
        val salePhaseName: String,//销售阶段
        val salePhaseStatusCode: String,
        val loseOrderReasonId: String,
        val loseOrderReason: String,
        val loseOrderDesc: String,
        val chanceMoneyStr: String,
        val followUpTime: String,
        val competitor: String,
        val tenantId: String,
        val createBy: String,//创建人ID
        val createUser: String,//创建人Name
        val createDepartId: String,//所属部门ID
        val createDepartName: String,//所属部门名字
        val updateBy: String,//最近修改人
        val updateUser: String,
        val createTime: String,//创建日期
        val updateTime: String,
        val leaderChangeTime: String?,
        val salePhaseStatus: String,
        val partake: String,
        val partakeList: List<PartakeList>?,
        val chanceCostStr: String,
        val discountStr: String,
        val winRate: String,
        val backlogVOs: List<UpcomingBean>?,
        val profit:String

) : Parcelable
