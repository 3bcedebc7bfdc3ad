/*
 * Intent extra keys, each equal to its own name, and an enum of the detail screens that open the
 * follow-up pages.
 */
package com.ixbebex.crm.constant

/**
 * Intent keys and the screens a follow-up record can be written from.
 */
object Constants {
    const val TARGET_ID = "TARGET_ID"
    const val CUSTOMER_ID = "CUSTOMER_ID"

    /**
     * The detail screen that opened the follow-up list or form.
     */
    enum class TrendsPageJumpSource {
        CUSTOMER,
        CONTACTS,
        SALE_CHANCE,
        CONTRACT
    }
}
