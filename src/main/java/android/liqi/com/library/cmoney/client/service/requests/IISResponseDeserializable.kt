/*
 * Marks response deserializers that treat code 101 as an authentication failure.
 */
package android.liqi.com.library.cmoney.client.service.requests

interface IISResponseDeserializable<out T : Any> : CMResponseDeserializable<T> {
    override val authFailCodes get() = listOf(101)
}
