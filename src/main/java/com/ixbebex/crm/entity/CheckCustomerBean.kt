/*
 * Mutable record of six nullable strings, with value equality and copy from the data class.
 */
package com.ixbebex.crm.entity

data class CheckCustomerBean(var customerName: String?, var sum: String?, var code: String?, var contactName: String?, var contact: String?, var wxName: String?)
