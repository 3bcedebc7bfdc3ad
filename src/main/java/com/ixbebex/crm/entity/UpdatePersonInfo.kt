/*
 * Carries one required type string; the data class provides equality and copy.
 */
package com.ixbebex.crm.entity

data class UpdatePersonInfo(
    val type:String
)
