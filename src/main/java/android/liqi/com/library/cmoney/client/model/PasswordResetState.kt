/*
 * Lists the two outcomes a password reset request can report.
 */
package android.liqi.com.library.cmoney.client.model

enum class PasswordResetState {
    EMAIL_ALREADY_SEND,
    INVALID_ACCOUNT
}
