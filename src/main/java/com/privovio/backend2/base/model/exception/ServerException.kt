/*
 * Carries a server-reported error code alongside its message.
 */
package com.privovio.backend2.base.model.exception

/**
 * The server answered, but with an error code and message in the body.
 */
class ServerException(errorCode: Int, errorMessage: String) : Exception(errorMessage) {
    val code: Int = errorCode
}
