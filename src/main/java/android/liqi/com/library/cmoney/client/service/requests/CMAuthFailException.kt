/*
 * Exception thrown by CMResponseDeserializable when a response's error code is an auth-fail code.
 */
package android.liqi.com.library.cmoney.client.service.requests

class CMAuthFailException(message: String): Exception(message)
