/*
 * Access levels: three fixed singletons, plus Custom carrying an arbitrary integer code.
 */
package android.liqi.com.library.cmoney.client.model

sealed class UserAuthState {
    object Trial : UserAuthState()
    object APP_PAID : UserAuthState()
    object PC_PAID : UserAuthState()
    class Custom(val code: Int) : UserAuthState()
}
