/*
 * Bundles a Message with an Int count and two Boolean flags.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Message

data class NewMessageEvent(val message: Message, val left: Int, val hasPackage: Boolean, val offline: Boolean)
