package com.ixbebex.crm.im.rebuildkit

/**
 * A group's cached name or portrait changed (DGroupInfoCrash).
 */
class UpdateGroupInfoEvent(val gid: String)
