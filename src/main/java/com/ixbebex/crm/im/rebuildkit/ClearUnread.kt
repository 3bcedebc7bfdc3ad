/*
 * Holds one target id and nothing else, so equality compares only that id.
 */
package com.ixbebex.crm.im.rebuildkit

data class ClearUnread(
        val targerId:String
)
