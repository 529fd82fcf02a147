/*
 * Logs a fixture account in by pumping the main looper until UserService answers, then stores what
 * the app keeps after login. Those calls come only after the login result, since each one reads
 * the guid or token login set.
 */
package cmoney.com.boringchan

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.utility.StorageCacheManager
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.ConditionFilterHelper
import com.github.kittinunf.result.success
import org.junit.Assert.assertEquals

/**
 * The job fixtures' login: [account] logs in through the server's login call (waited for at most
 * [seconds]), and what CustomDealLoginSuccess saves of it is saved (guid, token, the member's cache,
 * the screening settings).
 */
fun logInThroughServer(app: App, account: String, password: String, seconds: Int) {
    var state: LoginState? = null
    // Only a success sets state. A failed login leaves it null, so runLooperUntil's check fails
    // after the full wait.
    UserService.instance.login(LoginType.NormalLogin(account, password)).subscribe { r -> r.success { state = it } }
    runLooperUntil(seconds) { state != null }
    assertEquals(LoginState.SUCCESS, state)
    // The !! throws if login succeeded without setting guid or token.
    SharedPreferenceManager.instance.guid = UserService.instance.guid!!
    SharedPreferenceManager.instance.authToken = UserService.instance.authToken!!
    // Later storage reads and writes then go to this member's entries.
    StorageCacheManager.configureCache(app, UserService.instance.guid!!)
    ConditionFilterHelper.instance.initSetting()
}
