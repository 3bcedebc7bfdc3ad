/*
 * Makes the empty list behind the fragment's lazy staff-ranking list, filled by the staff
 * observers.
 */
package com.ixbebex.crm.fragment

import com.ixbebex.crm.entity.ContractStatisticsUser
import java.util.LinkedList

object BriefingEmployeePerformanceListInitializer : Function0<LinkedList<ContractStatisticsUser>> {
    override fun invoke(): LinkedList<ContractStatisticsUser> = LinkedList<ContractStatisticsUser>()
}
