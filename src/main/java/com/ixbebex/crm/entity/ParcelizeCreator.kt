package com.ixbebex.crm.entity

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates for T. Kotlin code cannot name it as T.CREATOR, so the
 * hand-written parcels that embed @Parcelize items read them through this.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelizeCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
