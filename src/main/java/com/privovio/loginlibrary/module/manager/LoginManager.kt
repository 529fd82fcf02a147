package com.privovio.loginlibrary.module.manager

import android.content.Context

import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponse
import com.privovio.loginlibrary.module.callback.OnLoginResultListener
import com.privovio.loginlibrary.module.provider.data.AutoLoginDataProvider
import com.privovio.loginlibrary.module.provider.data.LoginDataProvider
import com.privovio.loginlibrary.module.provider.rule.AutoLoginProvider
import com.privovio.loginlibrary.module.provider.rule.LoginProvider
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager

/**
 * [LoginProvider] [AutoLoginProvider]
 */
class LoginManager @JvmOverloads constructor(
    private val loginProvider: LoginProvider = LoginDataProvider(),
    private val autoLoginProvider: AutoLoginProvider = AutoLoginDataProvider()
) {

    /**
     * 登入結果
     *
     */
    var onLoginResultListener: OnLoginResultListener? = null

    /**
     * 自動登入
     *
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 自動登入成功，回傳 [AuthTokenStatus]
     * @param errorCallback 自動登入失敗 [EventCode] [ApiAction]
     */
    fun autoLogin(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((authTokenStatus: AuthTokenStatus) -> Unit)? = null,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)? = null
    ) {
        // Success is wrapped so the first-use flag is cleared before the caller's callback runs;
        // errorCallback is passed straight through, so a failed auto login leaves the flag
        // untouched.
        autoLoginProvider.autoLogin(
            context = context,
            serviceManager = serviceManager,
            callback = { authTokenStatus ->
                this.checkIsFirstUseApp(context)
                callback?.invoke(authTokenStatus)
            },
            errorCallback = errorCallback
        )
    }

    /**
     * Facebook 登入 或 取得 tokenId
     *
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得 tokenId 成功，回傳 [LoginResponse]
     * @param errorCallback 取得 tokenId 失敗 [EventCode] [ApiAction]
     */
    fun fbLoginRequest(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((loginResponse: LoginResponse) -> Unit)? = null,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)? = null
    ) {
        // Same wrapping as autoLogin: only a successful Facebook login marks the app as used, and
        // it does so before the caller sees the LoginResponse.
        loginProvider.facebookLogin(
            context = context,
            serviceManager = serviceManager,
            callback = { loginResponse ->
                this.checkIsFirstUseApp(context)
                callback?.invoke(loginResponse)
            },
            errorCallback = errorCallback
        )
    }

    /**
     * Email登入
     *
     * @param account email
     * @param password password 明碼密碼
     * @param hasMd5 password 是否需要加密
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得 tokenId 成功，回傳 [LoginResponse]
     * @param errorCallback 取得 tokenId 失敗  [EventCode] [ApiAction]
     */
    fun login(
        account: String,
        password: String,
        hasMd5: Boolean,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((loginResponse: LoginResponse) -> Unit)?,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        // hasMd5 is handed to the provider unchanged; this class never hashes the password itself.
        // As with the other logins, only success clears the first-use flag.
        loginProvider.emailLogin(
            accountText = account,
            passwordText = password,
            hasMd5 = hasMd5,
            context = context,
            serviceManager = serviceManager,
            callback = { loginResponse ->
                this.checkIsFirstUseApp(context)
                callback?.invoke(loginResponse)
            },
            errorCallback = errorCallback
        )
    }

    /**
     * CellPhone 登入
     * @param account cellphone
     * @param password password
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得 tokenId 成功，回傳 [LoginResponse]
     * @param errorCallback 取得 tokenId 失敗 [EventCode] [ApiAction]
     */
    fun cellphoneLogin(
        account: String,
        password: String,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((loginResponse: LoginResponse) -> Unit)?,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        // Unlike email login there is no hasMd5 flag here, so the password goes to the provider
        // exactly as given.
        loginProvider.cellPhoneLogin(
            accountText = account,
            passwordText = password,
            context = context,
            serviceManager = serviceManager,
            callback = { loginResponse ->
                this.checkIsFirstUseApp(context)
                callback?.invoke(loginResponse)
            },
            errorCallback = errorCallback
        )
    }

    /**
     *  loginLibrary 假設沒有登入方法時可使用 取得匿名 tokenId。
     *
     * @param idToken idToken，駐編用來識別使用者唯一的 token
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得匿名 user 成功，回傳 [RegisterGuestAccountResponse]
     * @param errorCallback 取得匿名 user 失敗 [EventCode] [ApiAction]
     *
     */
    fun getAnonymousAccount(
        idToken: String,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((registerGuestAccountResponse: RegisterGuestAccountResponse) -> Unit)? = null,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)? = null
    ) {
        // The callback is passed through without the first-use check, so obtaining an anonymous
        // account never clears the first-use flag.
        loginProvider.getAnonymousAccount(
            idToken = idToken,
            context = context,
            serviceManager = serviceManager,
            callback = callback,
            errorCallback = errorCallback
        )
    }

    /**
     * 登入類型
     *
     */
    var loginType: LoginType = LoginType.DEFAULT

    /**
     * 登入時，判斷是不是第一次在 device 登入
     *
     * @param context
     */
    private fun checkIsFirstUseApp(context: Context) {
        // applicationContext can be null on a Context that is not yet attached, so the flag update
        // is skipped there; using the application context keeps the singleton from holding an
        // Activity.
        context.applicationContext?.let {
            // The flag is only written while it is still true, so it flips once, on the first
            // successful login on this device, and later logins do no write.
            if (LoginLibrarySharedPreferenceManager.getInstance(it).isFirstUseApp) {
                LoginLibrarySharedPreferenceManager.getInstance(it).isFirstUseApp =
                    false
            }
        }
    }
}
