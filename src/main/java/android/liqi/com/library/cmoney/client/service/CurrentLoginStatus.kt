/*
 * Two-valued login state: signed in or signed out.
 */
package android.liqi.com.library.cmoney.client.service

enum class CurrentLoginStatus {
    LOGIN,
    LOGOUT
}
