/*
 * Turns a target URL into a login URL that carries the current access token and emits it as an
 * Observable.
 */
package cmoney.com.boringchan.utility

import android.liqi.com.library.cmoney.client.service.MobileService

import com.github.kittinunf.result.Result

import io.reactivex.Observable

import java.net.URLEncoder

object LoginWebHelper {

    fun tryGetLoginUrl(
        url: String
    ): Observable<String> {

        return MobileService.getInstance().getAccessToken().map {
            // On success, the token and the target are each URL-encoded in UTF-8, so each stays a
            // single query parameter.
            val accessToken = when (it) {
                is Result.Success -> it.value
                is Result.Failure -> run {
                    it.error
                    return@map url
                }
            }
            "https://www.finance-portal.example/datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=${URLEncoder.encode(accessToken, "UTF-8")}&redirect=${URLEncoder.encode(url, "UTF-8")}"
        }
    }
}
