/*
 * Lists the two login kinds, each carrying its credentials and an optional device token.
 */
package android.liqi.com.library.cmoney.client.service.requests

sealed class LoginType {
    class NormalLogin(val email: String, val password: String, val deviceToken: String? = null): LoginType()

    class FBLogin(val accessToken: String, val deviceToken: String? = null): LoginType()
}
