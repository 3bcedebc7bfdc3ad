/*
 * Holds an integer id together with a lock year kept as a string.
 */
package com.ixbebex.crm.entity

class TargetEvent(val id: Int, val lockYear: String) {
}
