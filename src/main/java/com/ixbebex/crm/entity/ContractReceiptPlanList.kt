/*
 * Pairs a receipt plan with row flags, and the pair is parcelable.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only contractReceiptPlan has no default, so every instance needs a plan.
 */
@Parcelize
data class ContractReceiptPlanList(var isDelete:Boolean=true,
                                   var contractReceiptPlan: ContractReceiptPlan,
                                   var isEnable:Boolean=false,
                                   var isClick:Boolean=false//是否是点击添加后自动添加的条目
) : Parcelable
