/*
 * Holds one invoice record, with every field a plain string apart from its attachment list;
 * InvoiceList carries a page of these in its records.
 */
package com.ixbebex.crm.entity

/**
 * annexList is typed Any, so callers must check and cast it before use.
 */
data class Invoice(
    val id : String,
    val code : String,
    val invoiceNo : String,
    val applyUser : String,             /* 申请用户 */
    val applyUserId : String,           /* 申请用户id */
    val customerName : String,
    val customerId : String,
    val contractName : String,
    val contractId : String,
    val invoiceDate : String,           /* 开票日期 */
    val price : String,
    val invoiceType : String,
    val remark : String,
    val createUser : String,            /* 创建用户 */
    val updateTime : String,
    val createTime : String,
    val reverseCode : String,
    val status : String,
    val annexList : Any                /* 附件集合 */
)
