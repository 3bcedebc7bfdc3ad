/*
 * Wraps one boolean flag, show, as a simple data holder.
 */
package com.ixbebex.crm.entity

data class ImPremission ( val show:Boolean )
