/*
 * One department-list entry of six strings, passable between Android components as a Parcelable.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties.
 */
@Parcelize
data class DepartList(val id: String,
                      val goodsId: String,
                      val targetType: String,
                      val targetId: String,
                      val targetName: String,
                      val avatar: String):Parcelable
