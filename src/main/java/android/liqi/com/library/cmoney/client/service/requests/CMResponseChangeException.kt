/*
 * Exception type that carries only a message, with no extra fields.
 */
package android.liqi.com.library.cmoney.client.service.requests

class CMResponseChangeException(message: String): Exception(message)
