package com.ixbebex.crm.entity

/**
 * @description   团队
 */
data class CustomerTeam(
        val partakeList: List<PartakeList>,
        val lead: Lead?)
