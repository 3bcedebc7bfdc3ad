/*
 * Contract for returning a Group synchronously for a given group id.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Group

interface DGroupInfoProvider {
     fun getGroupInfo(groupId: String): Group

}
