/*
 * Pairs a lead with a mutable list of participating users' data.
 */
package com.ixbebex.crm.entity

import com.ixbebex.crm.model.UserData

data class ContractTeam(val partakeList: MutableList<UserData>, val lead: Lead)
