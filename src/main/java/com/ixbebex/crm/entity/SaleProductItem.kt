package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A product of a sale chance (SaleProduct.chanceGoods): the ProductEntity the chance was saved with
 * (amount is the count as text, price the list price, rebate the discount) plus its subtotal and
 * image.
 */
@Parcelize
data class SaleProductItem(
    val id: String,
    val name: String,
    val amount: String,
    val price: String,
    val rebate: String,
    val unitPrice: String,
    val sellPrice: String,
    val subtotal: String,
    val cost: String,
    val images: String
) : Parcelable
