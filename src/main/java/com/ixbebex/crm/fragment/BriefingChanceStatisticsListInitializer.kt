/*
 * Makes the empty linked list behind the fragment's lazy chance-per-level list, created on first
 * read.
 */
package com.ixbebex.crm.fragment

import com.ixbebex.crm.entity.ChanceStatisticsCustomerLevel
import java.util.LinkedList

object BriefingChanceStatisticsListInitializer : Function0<LinkedList<ChanceStatisticsCustomerLevel>> {
    override fun invoke(): LinkedList<ChanceStatisticsCustomerLevel> = LinkedList<ChanceStatisticsCustomerLevel>()
}
