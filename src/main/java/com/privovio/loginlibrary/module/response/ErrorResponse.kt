/*
 * Wraps a backend error, which SimpleImplOnServiceResult unwraps before onCheckServerError.
 */
package com.privovio.loginlibrary.module.response

/** A backend error: its code and message. */
class ErrorResponse(val error: Error) {
    class Error(val code: Int, val message: String?)
}
