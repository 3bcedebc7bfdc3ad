package com.ixbebex.crm.im.rebuildkit

/**
 * The cached members of a group changed (DGroupUserInfoCrash).
 */
class UpdateGroupMemberInfoEvent(val gid: String)
