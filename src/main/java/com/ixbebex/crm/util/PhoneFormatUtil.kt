/*
 * Formats mobile numbers into space-separated groups.
 */
package com.ixbebex.crm.util

/**
 * Phone numbers as shown on business cards.
 */
object PhoneFormatUtil {

    /**
     * An 11-digit mainland mobile number is grouped 3-4-4 ("138 1234 5678"); any other value is
     * returned as it is.
     */
    @JvmStatic
    fun formatChinaPhone(phone: String): String {
        // Spaces are removed first, so "138 1234 5678" formats to itself. A value that fails the
        // check comes back with its original spacing.
        val digits = phone.replace(" ", "")
        if (digits.length != 11 || !digits.all { it.isDigit() }) return phone
        return "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
    }
}
