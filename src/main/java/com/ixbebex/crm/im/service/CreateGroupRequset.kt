/*
 * Holds a new group's name, portrait and initial member ids.
 */
package com.ixbebex.crm.im.service

data class CreateGroupRequset(val name: String,
                              val portraitUri: String,
                              val memberIds: List<String>)
