/*
 * Checks that the whole string is 1 followed by exactly ten digits.
 */
@file:JvmName("FormatUtilsKt")

package com.ixbebex.commonlibrary.util

import java.util.regex.Pattern

/**
 * 检验手机号
 */

fun checkPhoneNum(num: String): Boolean {
    return Pattern.compile("[1]\\d{10}").matcher(num).matches()

}
