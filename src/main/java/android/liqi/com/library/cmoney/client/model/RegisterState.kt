/*
 * Registration outcomes, with UNKNOWN as the catch-all state.
 */
package android.liqi.com.library.cmoney.client.model

enum class RegisterState {
    SUCCESS,
    REGISTERED,
    BLACKED,
    UNKNOWN
}
