/*
 * Declares a class with no fields or methods. Instances compare by identity.
 */
package com.ixbebex.crm.entity

class RefreshInvoiceDetailInfoEvent
