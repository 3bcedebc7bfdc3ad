/*
 * Holds one repayment plan record with its customer, contract, amounts, dates and attachments,
 * made Parcelable to travel in a Bundle or Intent.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so the class can be built with no arguments; amounts are strings,
 * and only repayPricePass may be null.
 */
@Parcelize
data class RepaymentPlanDetailInfo(
  var id: Int = 0,
  var customerId: Int = 0,
  var customerName: String = "",
  var contractId: Int = 0,
  var contractName: String = "",
  var contractCode: String = "",
  var code: String = "",
  var contractAvailablePrice: String = "",
  var price: String = "",
  var repayPrice: String = "",
  var repayPricePass: String? = "",
  var badDebtPrice: String = "",
  var availablePrice: String = "",
  var type: String = "",
  var planDate: String = "",
  var repayDate: String = "",
  var status: String = "",
  var leaderId: String = "",
  var leaderName: String = "",
  var remark: String = "",
  var createUser: String = "",
  var createBy: String = "",
  var updateTime: String = "",
  var createTime: String = "",
  var annexList: List<Annex> = emptyList(),
) : Parcelable {

  @Parcelize
  data class Annex(
    var id: Int = 0,
    var fileName: String = "",
    var size: String = "",
    var url: String = "",
    var createUser: String = "",
    var createTime: String = "",
  ) : Parcelable
}
