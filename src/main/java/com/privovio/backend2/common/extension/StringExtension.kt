package com.privovio.backend2.common.extension

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The MD5 digest of the UTF-8 text as 32 lowercase hex digits; passwords are sent this way.
 */
@Throws(NoSuchAlgorithmException::class)
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
