/*
 * Pairs a member id with an integer status code for group creation.
 */
package com.ixbebex.crm.im.service

data class CreateGroupMember(val id: String,
                             val status: Int)
