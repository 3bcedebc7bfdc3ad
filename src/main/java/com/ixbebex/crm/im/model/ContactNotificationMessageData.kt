package com.ixbebex.crm.im.model

/**
 * The extra JSON of a ContactNotificationMessage: the nickname of the user who sent the request.
 */
data class ContactNotificationMessageData(val sourceUserNickname: String?)
