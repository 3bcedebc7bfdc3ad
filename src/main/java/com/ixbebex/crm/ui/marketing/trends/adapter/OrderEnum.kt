/*
 * Defines three order kinds, each holding a code string equal to its constant name.
 */
package com.ixbebex.crm.ui.marketing.trends.adapter

enum class OrderEnum(var value: String, name: String) {
    /** 回款单  */
    RECEIPT("RECEIPT", "回款单"), /** 回款计划  */
    REPAY_PLAN("REPAY_PLAN", "回款计划"), /** 发票操作  */
    INVOICE("INVOICE", "发票操作");

}
