/*
 * Holds a person's name, phone and company plus optional contact details, and is Parcelable so it
 * can be passed between Android components.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties; avatar is the only var, so
 * it can be reassigned after construction.
 */
@Parcelize
data class AddCardRequest(val realname: String,
                          val phone: String,
                          val companyName: String,// 公司
                          val email: String?,
                          var avatar: String,
                          val wechat: String?,
                          val qq: String?,
                          val address: String?,
                          val post: String?, // 工作岗位
                          val departName: String?) : Parcelable
