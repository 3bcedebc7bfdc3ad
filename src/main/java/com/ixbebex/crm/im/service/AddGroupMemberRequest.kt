/*
 * Carries a group id and the member ids to add to it.
 */
package com.ixbebex.crm.im.service

data class AddGroupMemberRequest (val groupId: String, val memberIds: List<String>)
