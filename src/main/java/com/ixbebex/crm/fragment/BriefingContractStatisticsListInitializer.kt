/*
 * Makes the empty linked list behind the fragment's lazy contract-per-level list, created on first
 * read.
 */
package com.ixbebex.crm.fragment

import com.ixbebex.crm.entity.ContractStatisticsCustomerLevel
import java.util.LinkedList

object BriefingContractStatisticsListInitializer : Function0<LinkedList<ContractStatisticsCustomerLevel>> {
    override fun invoke(): LinkedList<ContractStatisticsCustomerLevel> = LinkedList<ContractStatisticsCustomerLevel>()
}
