/*
 * Hashes text to 32 lower-case hex characters; %02x prints each signed byte as unsigned, e.g. -1
 * as ff.
 */
package com.ixbebex.commonlibrary.util

import java.security.MessageDigest

object MD5Util {
    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    @JvmStatic
    fun encrypt(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
