/*
 * Holds one tenant's company record and lets it travel between Android components, either
 * flattened into a Parcel or through Java serialization. writeToParcel writes the fields one after
 * another, and the parcel constructor reads them back in that same sequence. CREATOR is what the
 * platform calls to rebuild an instance through that constructor. Booleans travel as 0/1 ints, and
 * strings go through writeString/readString, which carry null as well as text.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Serializable as well: the screens hand tenant lists on as a Serializable LinkedList extra.
 * Field order matters for the parcel form: the parcel constructor reads by position, so adding or
 * reordering a property means changing both it and writeToParcel.
 */
data class TenantBean(

     var id: String? = null,
     var name: String? = null,
     var companyName: String? = null,
     var companyNameAbridge: String? = null, //简称
     var logo: String? = null,
     var loginLogo: String? = null,
     var companyType: String? = null,
     var account: String? = null,
     var salesMode: String? = null,
     var usageType: String? = null,
     var isShowLogo: Boolean = false,
     var isShowCompanyName: Boolean = false,
     var companyNameMode: String? = null,
     var userCount: Int? = null,
     var contacts: String? = null,
     var contactsPhone: String? = null,
     var remark: String? = null,
     var userInvalid: Int? = null,
     var isCheck: Boolean = false
    ) : Parcelable, Serializable {

        /**
         * Each read advances the parcel's cursor, so one extra, missing or mistyped read shifts
         * every later field onto the wrong value rather than failing on its own.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            // nullable ints are written as a presence flag followed by the value
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt() != 0
        ) {
        }

        /**
         * Example: userCount = 5 writes 1 then 5, while a null userCount writes a single 0, so the
         * constructor sees false and skips the value read. The flags argument is not used.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(companyName)
            parcel.writeString(companyNameAbridge)
            parcel.writeString(logo)
            parcel.writeString(loginLogo)
            parcel.writeString(companyType)
            parcel.writeString(account)
            parcel.writeString(salesMode)
            parcel.writeString(usageType)
            // The reader treats any nonzero int as true, so writing 1 or 0 round-trips the boolean
            // exactly.
            parcel.writeInt(if (isShowLogo) 1 else 0)
            parcel.writeInt(if (isShowCompanyName) 1 else 0)
            parcel.writeString(companyNameMode)
            if (userCount != null) {
                parcel.writeInt(1)
                // The !! is needed because Kotlin cannot smart-cast a mutable var property after
                // the null check.
                parcel.writeInt(userCount!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(contacts)
            parcel.writeString(contactsPhone)
            parcel.writeString(remark)
            if (userInvalid != null) {
                parcel.writeInt(1)
                parcel.writeInt(userInvalid!!)
            } else {
                parcel.writeInt(0)
            }
            // isCheck is written last to match the constructor's final read.
            parcel.writeInt(if (isCheck) 1 else 0)
        }

        /**
         * Zero declares that the parcel contents hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TenantBean> = object : Parcelable.Creator<TenantBean> {
                override fun createFromParcel(parcel: Parcel): TenantBean {
                    return TenantBean(parcel)
                }

                // Returns a null-filled array of the requested size for the framework to populate.
                override fun newArray(size: Int): Array<TenantBean?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
