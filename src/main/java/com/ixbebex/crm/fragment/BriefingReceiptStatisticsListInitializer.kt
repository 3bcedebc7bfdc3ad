/*
 * Makes the empty linked list behind the fragment's lazy receipt-per-level list, created on first
 * read.
 */
package com.ixbebex.crm.fragment

import com.ixbebex.crm.entity.ReceiptStatisticsCustomerLevel
import java.util.LinkedList

object BriefingReceiptStatisticsListInitializer : Function0<LinkedList<ReceiptStatisticsCustomerLevel>> {
    override fun invoke(): LinkedList<ReceiptStatisticsCustomerLevel> = LinkedList<ReceiptStatisticsCustomerLevel>()
}
