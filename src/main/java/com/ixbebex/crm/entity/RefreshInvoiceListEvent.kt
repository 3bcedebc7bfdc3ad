/*
 * Declares an empty class. Its instances hold no state and compare by reference.
 */
package com.ixbebex.crm.entity

class RefreshInvoiceListEvent
