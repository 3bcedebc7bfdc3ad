/*
 * Holds one integer count. As a plain class rather than a data class, two instances with equal
 * counts are not equal.
 */
package com.ixbebex.crm.entity

class MessageCount(val count: Int)
