package com.privovio.remoteconfig_library.extension

import java.nio.charset.Charset

// Re-reads text that was decoded as ISO-8859-1 as UTF-8.
fun String.convertUtf8ToString(): String {
    val str: ByteArray = this.toByteArray(Charset.forName("ISO-8859-1"))
    return String(str, Charset.forName("UTF-8"))
}
