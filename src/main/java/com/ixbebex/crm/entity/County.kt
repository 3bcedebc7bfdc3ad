/*
 * Holds a county as code, type and name strings; data-class equality compares all three.
 */
package com.ixbebex.crm.entity

data class County(val code: String, val type:String, val name: String)
