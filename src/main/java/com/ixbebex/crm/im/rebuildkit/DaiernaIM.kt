/*
 * Passes a group info provider and caching flag straight to RongIM.setGroupInfoProvider.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imkit.RongIM

fun setGroupInfoProvider(dGroupInfoProvider: DGroupInfoProvider, groupInfoProvider: RongIM.GroupInfoProvider, isCacheGroupInfo: Boolean) {
        RongIM.setGroupInfoProvider(groupInfoProvider, isCacheGroupInfo)
}
