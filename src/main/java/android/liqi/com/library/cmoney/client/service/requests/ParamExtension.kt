package android.liqi.com.library.cmoney.client.service.requests

/**
 * Builds one request parameter; a null value is sent as an empty string.
 */
infix fun String.toParam(value: Any?): Pair<String, Any> = this to (value ?: "")
