/*
 * Parcelable id-name pair whose fields can both be reassigned after construction.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectBean(var id: String, var name: String) : Parcelable
