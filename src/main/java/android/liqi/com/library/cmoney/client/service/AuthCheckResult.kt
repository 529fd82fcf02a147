/*
 * Holds an auth-check response: an action string and its data payload.
 */
package android.liqi.com.library.cmoney.client.service

data class AuthCheckResult(
        val Action: String,
        val Data: Data
)
