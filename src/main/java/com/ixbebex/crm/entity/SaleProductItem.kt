package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A product of a sale chance (SaleProduct.chanceGoods); amount is the count as text.
 */
@Parcelize
data class SaleProductItem(
    val id: String,
    val name: String,
    val amount: String?,
    val unitPrice: String,
    val sellPrice: String,
    val subtotal: String,
    val cost: String,
    val images: String
) : Parcelable
