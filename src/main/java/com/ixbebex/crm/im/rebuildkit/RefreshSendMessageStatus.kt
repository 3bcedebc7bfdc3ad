package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.model.Message

/**
 * The send status of the latest message of a conversation changed.
 */
class RefreshSendMessageStatus(val targerId: String, val sentStatus: Message.SentStatus)
