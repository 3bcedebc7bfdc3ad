/*
 * Parcelable record of name, id and a selection flag that starts false.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SeaCustomer(var name: String, val id: String, var selected: Boolean = false) : Parcelable
