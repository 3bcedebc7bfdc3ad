package com.ixbebex.crm.im.rebuildkit

/**
 * A user's cached name or portrait changed (DUserInfoCrash).
 */
class UpdateUserInfoEvent(val userId: String)
