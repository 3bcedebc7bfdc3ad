package com.ixbebex.crm.entity

//发票查询列表信息
data class InvoiceList(
    val current : Int,
    val total : Int,
    val size : Int,
    val records : List<Invoice>
)
