/*
 * Mutable product payload where id may be null, price and cost are strings, and visibility uses
 * ProductGoodsBean lists.
 */
package com.ixbebex.crm.entity

data class UploadProductData(
    var id: String?,
    var name: String,
    var barCode: String,
    var goodsCategoryId: String,
    var goodsUnit: String,
    var price: String,
    var cost: String,
    var imageList: List<String>,
    var visibleDepartList: List<ProductGoodsBean>,
    var visibleUserList:List<ProductGoodsBean>
)
