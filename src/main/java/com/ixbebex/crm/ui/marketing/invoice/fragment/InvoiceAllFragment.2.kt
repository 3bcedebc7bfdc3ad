package com.ixbebex.crm.ui.marketing.invoice.fragment

/**
 * Argument Bundle keys; writer and reader must use the same string.
 */
private const val ARG_INVOICE_STATUS = "INVOICE_STATUS" // 发票状态

private const val ARG_CUSTOMER_ID = "CUSTOMER_ID" // 客户主档id
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
