/*
 * Declares a private inline helper that returns its enum argument e unchanged.
 */
@file:JvmName("ResponseCodeKt")

package android.liqi.com.library.cmoney.client.model

private inline fun <reified T : Enum<T>, U : Enum<U>> convertState(value: Int, e: U): U {
    return e
}
