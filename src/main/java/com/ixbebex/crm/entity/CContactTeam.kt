package com.ixbebex.crm.entity

import com.ixbebex.crm.model.UserData

/**
 * @to: cContact_team bean
 */
data class CContactTeam(
    val partakeList: List<UserData>,
    val lead: Lead
)
