/*
 * Lists the outcomes a login attempt can be sorted into.
 */
package android.liqi.com.library.cmoney.client.model

enum class LoginState {
    SUCCESS,            // 登入成功
    INVALID_LOGIN,
    REGISTRATION_NOT_DONE,
    UNKNOWN,
    FB_NEW_ACCOUNT      // 此帳號是初次登入
}
