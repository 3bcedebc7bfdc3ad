package com.ixbebex.crm.ui.marketing.customer

import com.ixbebex.crm.util.UserCacheUtil

/**
 * Cached facts about the logged-in user that the customer screens pass on.
 */
object CRMCacheUtil {

    /**
     * The role key of the logged-in user: the role ids of the cached login, "" before a login.
     */
    fun getRoletKey(): String = UserCacheUtil.getUserData().roleIds ?: ""
}
