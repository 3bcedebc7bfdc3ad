/*
 * Groups sale product items with their total price; @Parcelize generates the Parcelable
 * implementation.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SaleProduct(
    val totalPrice: String, // 总价（元）
    val chanceGoods: List<SaleProductItem>
) : Parcelable
