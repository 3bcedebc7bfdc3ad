/*
 * Holds a package-level page size constant of 40.
 */
package com.ixbebex.crm.ui.marketing.customer

const val PAGE_SIZE = 40
