/*
 * Exposes a fixed platform code of 2 through a read-only companion property.
 */
package com.privovio.kotlinbackendlib.Variable

class AppConst {
    companion object {
        private const val platform: Int = 2
        val PLATFORM get() = platform
    }
}
