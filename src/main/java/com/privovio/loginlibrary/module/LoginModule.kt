/*
 * Drives member sign-in for email, cellphone, guest, Facebook and automatic login, plus the
 * follow-up work that must finish before a login counts as done. Each entry point guards on
 * isLogin, resets the completion map, shows loading and hands credentials to LoginManager. On
 * success, loginSuccessAction stores the token, guid and member key in ServiceSetting and shared
 * preferences, and sendAllRequest fires the auth, member profile and account info requests. Each
 * of those reports to checkAllTaskFinishOrWait, which marks it in apiCompleteSet; once all three
 * ApiSet entries are true, getAllApiResponseAction saves display fields, logs events, notifies
 * listeners and redirects. Any failure clears isLogin so a new attempt can start.
 */
package com.privovio.loginlibrary.module

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.privovio.loginlibrary.di.LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED
import com.privovio.loginlibrary.module.callback.IDealLoginSuccess
import com.privovio.loginlibrary.module.callback.IDoWithLogin
import com.privovio.loginlibrary.module.callback.OnLoginFlowResult
import com.privovio.loginlibrary.module.callback.idling.FetchIdingResource
import com.privovio.loginlibrary.module.log.LoggerAdapter
import com.privovio.loginlibrary.module.manager.AuthManager
import com.privovio.loginlibrary.module.manager.ForgotPasswordManager
import com.privovio.loginlibrary.module.manager.LoginManager
import com.privovio.loginlibrary.module.manager.MemberProfileManager
import com.privovio.loginlibrary.module.manager.RegisterManager
import com.privovio.loginlibrary.module.manager.VerifyManager
import com.privovio.loginlibrary.module.provider.data.AddAaidDataProvider
import com.privovio.loginlibrary.module.provider.data.AddMemberTokenDataProvider
import com.privovio.loginlibrary.module.provider.data.AuthDataProvider
import com.privovio.loginlibrary.module.provider.data.AutoLoginDataProvider
import com.privovio.loginlibrary.module.provider.data.LoginDataProvider
import com.privovio.loginlibrary.module.provider.data.MemberProfileDataProvider
import com.privovio.loginlibrary.module.provider.rule.AddAaidProvider
import com.privovio.loginlibrary.module.provider.rule.AddMemberTokenProvider
import com.privovio.loginlibrary.module.provider.rule.AuthProvider
import com.privovio.loginlibrary.module.provider.rule.AutoLoginProvider
import com.privovio.loginlibrary.module.provider.rule.FaceBookLoginProvider
import com.privovio.loginlibrary.module.provider.rule.LoginProvider
import com.privovio.loginlibrary.module.provider.rule.MemberProfileProvider
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.event.chinese.ClickChinese
import com.privovio.loginlibrary.module.variable.event.chinese.LoginFailChinese
import com.privovio.loginlibrary.module.variable.event.english.AutoLogin
import com.privovio.loginlibrary.module.variable.event.english.Click
import com.privovio.loginlibrary.module.variable.event.english.Login
import com.privovio.loginlibrary.module.variable.event.english.LoginFail
import com.privovio.loginlibrary.module.variable.event.english.Register
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.util.MemberProfileCache
import com.privovio.loginlibrary.util.MemberProfileCache.Update
import com.privovio.loginlibrary.view.registery.RegistryCellphoneFragment
import com.privovio.loginlibrary.view.registery.RegistryEmailFragment
import com.facebook.AccessToken
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.concurrent.ConcurrentHashMap

/**
 * Coordinates one login attempt at a time through the isLogin flag and apiCompleteSet. Providers
 * with defaults can be replaced, for example by test doubles, while fbLoginProvider and
 * serviceManager must always be supplied. context may be null; every helper that needs it goes
 * through getContext or getActivity, which clear isLogin when it is missing. UI work is routed
 * through uiResponser, and flow-level outcomes go to onLoginResult.
 */
class LoginModule @JvmOverloads constructor(
    private val context: Context?,
    var uiResponser: IDoWithLogin? = null,
    val serviceManager: ServiceManager,
    private val aaidDataProvider: AddAaidProvider = AddAaidDataProvider(),
    private val addMemberTokenProvider: AddMemberTokenProvider = AddMemberTokenDataProvider(),
    loginProvide: LoginProvider = LoginDataProvider(),
    autoLoginProvider: AutoLoginProvider = AutoLoginDataProvider(),
    private val fbLoginProvider: FaceBookLoginProvider,
    memberProfileProvider: MemberProfileProvider = MemberProfileDataProvider(),
    authProvider: AuthProvider = AuthDataProvider(),
    private val onLoginResult: OnLoginFlowResult? = null
) : KoinComponent {
    /**
     * When set, this handler takes over the final step in getAllApiResponseAction, so
     * redirectIntent is not started and the activity is not finished.
     */
    var iDealLoginSuccess: IDealLoginSuccess? = null

    /**
     * Only assigned and used inside debugRun blocks, so any other access must also go through
     * debugRun.
     */
    lateinit var idleResource: FetchIdingResource
    init {
        debugRun {
            idleResource = FetchIdingResource()
        }
    }
    /**
     * Acts as the re-entry lock for every login entry point: each returns at once while it is
     * true. It is cleared on every failure path and at the end of getAllApiResponseAction. Setting
     * it to true also marks the idling resource as busy inside debugRun.
     */
    var isLogin = false
        private set(value) {
            debugRun {
                if (value) {
                    idleResource.beginFetching()
                }
            }
            field = value
        }

    /**
     * Records which tracked follow-up request has reported success. It starts empty, and a key
     * appears only when its API first reports, so a missing key counts the same as false. The
     * concurrent map lets request callbacks on different threads write to it.
     */
    internal val apiCompleteSet: MutableMap<ApiSet, Boolean> = ConcurrentHashMap()
    /**
     * Set once the finishing step has started, so getAllApiResponseAction runs at most once per
     * attempt until resetApiCompleteSet clears it.
     */
    private var isDealWithLogin = false

    /**
     * Performs the actual network calls for password, cellphone, anonymous, Facebook and automatic
     * login, and holds the listener that receives completion and success results.
     */
    val loginManager: LoginManager = LoginManager(loginProvide, autoLoginProvider)
    val authManager = AuthManager(authProvider)

    /**
     * Built lazily so the named SharedPreferences are fetched through Koin only on first use. Its
     * data supplies the profile fields that getAllApiResponseAction reads.
     */
    val memberProfileCache by lazy {
        MemberProfileCache(
            get<SharedPreferences>(LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED),
            MemberProfileManager(memberProfileProvider)
        )
    }

    /**
     * Started by uiResponser after a successful login when no iDealLoginSuccess is set. Its
     * default is an empty Intent, so callers are expected to replace it.
     */
    var redirectIntent: Intent = Intent()

    val forgotPasswordManager = ForgotPasswordManager()
    val registerManager = RegisterManager()
    val verifyManager = VerifyManager()

    /**
     * Email login. Once the account and password succeed they are remembered first, then
     * loginSuccessAction starts the follow-up requests. onLoginSuccess fires at that point, before
     * those requests finish; onReadyForMemberInfo comes later.
     */
    fun login(account: String, password: String) {
        if (isLogin) return
        isLogin = true

        resetApiCompleteSet()

        uiResponser?.startLoading()

        loginManager.login(
            account,
            password,
            false,
            getContext() ?: return,
            serviceManager,
            {
                // Runs before loginSuccessAction, so userAccount is already saved when
                // getAllApiResponseAction reads it for LoginResultInfo and the display account.
                rememberUserAccountAndPassword(account, password)
                loginSuccessAction(it, LoginType.EMAIL)
                onLoginResult?.onLoginSuccess(LoginType.EMAIL)
            },
            { eventCode, apiCode ->
                uiResponser?.showCustomDialog(eventCode, apiCode)
                uiResponser?.closeLoading()
                isLogin = false
                onLoginResult?.onLoginError(LoginType.EMAIL, eventCode, apiCode)
            }
        )
    }

    /**
     * Guest login from an id token takes two steps. It first asks the server for an anonymous
     * account, stores it as the guest credentials, and then logs in with it.
     */
    fun anonymousLogin(idToken: String) {
        // The context is checked before the isLogin guard, so a missing context returns without
        // touching the lock.
        val validContext = getContext() ?: return

        if (isLogin) return
        isLogin = true

        resetApiCompleteSet()

        uiResponser?.startLoading()

        loginManager.getAnonymousAccount(
            idToken,
            validContext,
            serviceManager,
            {
                // Missing credentials become empty strings, which are still stored and passed to
                // the login call.
                val account = it.account ?: ""
                val password = it.password ?: ""
                LoginLibrarySharedPreferenceManager.getInstance(validContext.applicationContext)
                    .apply {
                        this.guestAccount = account
                        this.guestPassword = password
                    }

                loginManager.login(account, password, true, validContext,
                    serviceManager, {
                        loginSuccessAction(
                            it,
                            LoginType.GUEST
                        )
                        onLoginResult?.onLoginSuccess(LoginType.GUEST)
                    }, { eventCode, apiCode ->
                        uiResponser?.showCustomDialog(
                            EventCode.ANONYMOUS_REGISTER_FAILED,
                            apiCode
                        )
                        uiResponser?.closeLoading()
                        isLogin = false
                        onLoginResult?.onLoginError(LoginType.GUEST, eventCode, apiCode)
                    })
            },
            { eventCode, apiCode ->
                uiResponser?.showCustomDialog(eventCode, apiCode)
                uiResponser?.closeLoading()
                isLogin = false
                onLoginResult?.onLoginError(LoginType.GUEST, eventCode, apiCode)
            }
        )
    }

    /**
     * Guest login with stored guest credentials. It skips the anonymous-account request but shares
     * the guest success and failure handling.
     */
    fun anonymousLogin(account: String, password: String) {
        val validContext = getContext() ?: return

        if (isLogin) return
        isLogin = true

        resetApiCompleteSet()

        uiResponser?.startLoading()

        loginManager.login(account, password, true, validContext,
            serviceManager, {
                loginSuccessAction(
                    it,
                    LoginType.GUEST
                )
                onLoginResult?.onLoginSuccess(LoginType.GUEST)
            }, { eventCode, apiCode ->
                uiResponser?.showCustomDialog(
                    EventCode.ANONYMOUS_REGISTER_FAILED,
                    apiCode
                )
                uiResponser?.closeLoading()
                isLogin = false
                onLoginResult?.onLoginError(LoginType.GUEST, eventCode, apiCode)
            })
    }

    /**
     * Facebook login in two stages. fbLoginProvider runs the SDK sign-in, and only when it
     * succeeds does the first lambda call fbLoginRequest for the server login.
     */
    fun fbLogin() {
        if (isLogin) return
        isLogin = true
        resetApiCompleteSet()
        // When context is null this clears isLogin again, so a later attempt is not blocked.
        getActivity()

        // The trailing lambda receives the outcome of the SDK stage. Every time it runs, it logs
        // through notifyLoginResult, clears isLogin and forwards the result to onLoginError.
        fbLoginProvider.fbLogin({
            fbLoginRequest()
        }) { type, isSuccess, eventCode, apiCode ->
            if (!isSuccess && eventCode == EventCode.LOGIN_CANCEL && apiCode == ApiAction.FACEBOOK_SDK_LOGIN) {
                if (uiResponser is RegistryEmailFragment || uiResponser is RegistryCellphoneFragment) {
                    LoggerAdapter.logEvent(Click.onRegisterForFacebookCancel())
                    LoggerAdapter.logEvent(ClickChinese.onRegisterForFacebookCancel())
                }
            }
            // Passing the ErrorCode lets notifyLoginResult skip the failure events when the code
            // is LOGIN_CANCEL.
            notifyLoginResult(type, isSuccess, eventCode.errorCode, apiCode)
            isLogin = false
            onLoginResult?.onLoginError(LoginType.FACEBOOK_LOGIN, eventCode, apiCode)
        }
    }

    /**
     * Cellphone login follows the same path as email login: remember the credentials, store the
     * session, start the follow-up requests, and report CELLPHONE.
     */
    fun cellphoneLogin(account: String, password: String) {
        if (isLogin) return
        isLogin = true

        resetApiCompleteSet()

        uiResponser?.startLoading()

        loginManager.cellphoneLogin(account, password, getContext() ?: return, serviceManager, {
            rememberUserAccountAndPassword(account, password)
            loginSuccessAction(it, LoginType.CELLPHONE)
            onLoginResult?.onLoginSuccess(LoginType.CELLPHONE)
        }, { eventCode, apiCode ->
            uiResponser?.showCustomDialog(eventCode, apiCode)
            uiResponser?.closeLoading()
            isLogin = false
            onLoginResult?.onLoginError(LoginType.CELLPHONE, eventCode, apiCode)
        })
    }

    /**
     * Server-side Facebook login. The response code decides whether this counts as a new
     * registration or a normal login.
     */
    private fun fbLoginRequest() {
        uiResponser?.startLoading()

        loginManager.fbLoginRequest(getContext() ?: return, serviceManager, {
            // For example, responseCode 2 matches FB_NEW_REGISTER and takes the FACEBOOK_REGISTER
            // branch, which later calls onRegisterFacebookSuccess. Any other value, including
            // FB_NORMAL_LOGIN (1), is treated as FACEBOOK_LOGIN.
            when (it.responseCode) {
                FB_NEW_REGISTER -> {
                    loginSuccessAction(
                        it,
                        LoginType.FACEBOOK_REGISTER
                    )
                    onLoginResult?.onLoginSuccess(LoginType.FACEBOOK_REGISTER)
                }
                else -> {
                    loginSuccessAction(
                        it,
                        LoginType.FACEBOOK_LOGIN
                    )
                    onLoginResult?.onLoginSuccess(LoginType.FACEBOOK_LOGIN)
                }
            }
        }, { eventCode, apiCode ->
            uiResponser?.showCustomDialog(eventCode, apiCode)
            uiResponser?.closeLoading()
            isLogin = false
            onLoginResult?.onLoginError(LoginType.FACEBOOK_LOGIN, eventCode, apiCode)
        })
    }

    /**
     * Restores a session from stored data. No new token is stored; the follow-up requests run
     * directly with the saved member key and an AUTO type. errorCallback is invoked on the UI
     * thread when the login or any follow-up request fails.
     */
    fun autoLogin(errorCallback: (() -> Unit)? = null) {
        if (isLogin) return
        isLogin = true
        resetApiCompleteSet()

        uiResponser?.startLoading()

        // failDefaultAction returns Unit, so this line both cleans up and leaves the function.
        val context = getContext() ?: return failDefaultAction()
        loginManager.autoLogin(
            context,
            serviceManager,
            {
                val applicationContext = context.applicationContext
                if (applicationContext == null) {
                    failDefaultAction()
                } else {
                    LoginLibrarySharedPreferenceManager.getInstance(applicationContext)
                        .apply {
                            // Marks that the app has been used before, so later launches see this
                            // as a returning user.
                            isLastTimeIsFirstUseApp = false
                            memberProfileCache.update(Update.Login(this.memberPk))
                            // An auto-login has no fresh login response, so the remaining trial
                            // seconds are passed as 0 and the first-login flag as false. The type
                            // comes from mapping the last stored login type to its AUTO form.
                            sendAllRequest(
                                LoginType.getAutoLoginType(this.latestLoginType.value),
                                0,
                                false,
                                errorCallback
                            )
                        }
                    onLoginResult?.onLoginSuccess(LoginType.AUTO)
                }
            },
            { eventCode, apiCode ->
                isLogin = false

                // The error UI runs only when the context is an AppCompatActivity. With any other
                // context, only isLogin and onLoginResult see the failure.
                getActivity()?.runOnUiThread {
                    errorCallback?.invoke()
                    uiResponser?.showCustomDialog(eventCode, apiCode)
                    uiResponser?.closeLoading()
                }
                onLoginResult?.onLoginError(LoginType.AUTO, eventCode, apiCode)
            }
        )
    }

    /**
     * Always saves the account. The password is saved only when isNeedRememberPassword is set;
     * otherwise it is overwritten with an empty string, which also clears any earlier saved
     * password.
     */
    private fun rememberUserAccountAndPassword(account: String, password: String) {
        val applicationContext = getContext()?.applicationContext ?: return
        LoginLibrarySharedPreferenceManager.getInstance(applicationContext)
            .apply {
                userAccount = account
                userPassword =
                    when {
                        isNeedRememberPassword -> password
                        else -> ""
                    }
            }
    }

    /**
     * Turns a login response into a live session. If the token, guid or member key is missing, the
     * attempt is abandoned through failDefaultAction. A missing trial value defaults to 0 and a
     * missing first-login flag to false.
     */
    private fun loginSuccessAction(result: LoginResponse, type: LoginType) {
        val token = result.authToken ?: return failDefaultAction()
        val guid = result.guid ?: return failDefaultAction()
        val memberPk = result.memberPk ?: return failDefaultAction()
        val trialRemainingSeconds = result.trialRemainingSeconds ?: 0
        val isFirstLogin = result.isFirstLogin ?: false
        // Must run before sendAllRequest, because the profile and account info requests read guid
        // and authToken back from ServiceSetting.
        ServiceSetting.getInstance().setGuid(guid).setAuthToken(token)

        val applicationContext = getContext()?.applicationContext ?: return failDefaultAction()
        val sharePreferenceManager =
            LoginLibrarySharedPreferenceManager.getInstance(applicationContext)
        sharePreferenceManager.apply {
            authToken = token
            memberGuid = guid
            this.memberPk = memberPk
            // latestLoginType is what autoLogin later maps to an AUTO type.
            latestLoginType = type
        }
        memberProfileCache.update(Update.Login(memberPk))

        sendAllRequest(type, trialRemainingSeconds, isFirstLogin, null)
    }

    /**
     * addAaid and setNotifyToken are fire-and-forget and not tracked. The three calls after them
     * each report through checkAllTaskFinishOrWait, and login completes only when all three have
     * succeeded.
     */
    private fun sendAllRequest(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean,
        errorCallback: (() -> Unit)?
    ) {
        addAaid()
        setNotifyToken()

        getAuth(type, trialRemainingSeconds, isFirstLogin, errorCallback)
        getMemberProfileAndAccountInfo(type, trialRemainingSeconds, isFirstLogin, errorCallback)
        getCellphoneAccountInfo(type, trialRemainingSeconds, isFirstLogin, errorCallback)
    }

    private fun getAuth(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean,
        errorCallback: (() -> Unit)?
    ) {
        // A missing context abandons the attempt here. AUTH is then never marked, so completion
        // does not happen.
        val context = getContext() ?: return failDefaultAction()
        authManager.getAuthFromService(
            context,
            serviceManager,
            callback = { checkAllTaskFinishOrWait(type, trialRemainingSeconds, isFirstLogin, ApiSet.AUTH) },
            errorCallback = { eventCode, apiCode ->
                checkAllTaskFinishOrWait(
                    type,
                    trialRemainingSeconds,
                    isFirstLogin,
                    ApiSet.AUTH,
                    eventCode,
                    apiCode,
                    errorCallback
                )
            }
        )
    }

    private fun getMemberProfileAndAccountInfo(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean,
        errorCallback: (() -> Unit)?
    ) {
        val serviceSetting = ServiceSetting.getInstance()
        memberProfileCache.update(
            Update.MemberProfile(
                getContext() ?: return failDefaultAction(),
                serviceManager,
                serviceSetting.serverUrl,
                serviceSetting.appId,
                serviceSetting.guid,
                serviceSetting.authToken,
                callback = {
                    apiCompleteSet[ApiSet.MEMBER_PROFILE] = true
                    checkAllTaskFinishOrWait(type, trialRemainingSeconds, isFirstLogin, ApiSet.MEMBER_PROFILE)
                },
                errorCallback = { eventCode, apiCode ->
                    checkAllTaskFinishOrWait(
                        type,
                        trialRemainingSeconds,
                        isFirstLogin,
                        ApiSet.MEMBER_PROFILE,
                        eventCode,
                        apiCode,
                        errorCallback
                    )
                })
        )
    }

    private fun getCellphoneAccountInfo(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean,
        errorCallback: (() -> Unit)?
    ) {
        val serviceSetting = ServiceSetting.getInstance()
        memberProfileCache.update(
            Update.AccountInfo(
                getContext() ?: return failDefaultAction(),
                serviceManager,
                serviceSetting.serverUrl,
                serviceSetting.appId,
                serviceSetting.guid,
                serviceSetting.authToken,
                callback = {
                    checkAllTaskFinishOrWait(
                        type,
                        trialRemainingSeconds,
                        isFirstLogin,
                        ApiSet.ACCOUNT_INFO
                    )
                },
                errorCallback = { eventCode, apiCode ->
                    checkAllTaskFinishOrWait(
                        type,
                        trialRemainingSeconds,
                        isFirstLogin,
                        ApiSet.ACCOUNT_INFO,
                        eventCode,
                        apiCode,
                        errorCallback
                    )
                })
        )
    }

    /**
     * Needs a context, and otherwise only calls the provider. Its result never affects completion.
     */
    private fun addAaid() {
        val context = getContext() ?: return failDefaultAction()
        aaidDataProvider.addAaid(context)
    }

    private fun setNotifyToken() {
        val context = getContext() ?: return failDefaultAction()
        addMemberTokenProvider.setNotifyToken(context)
    }

    /**
     * Clears only keys that already exist. This is enough because the completion check counts only
     * true values. Clearing isDealWithLogin lets the finishing step run again for the new attempt.
     */
    private fun resetApiCompleteSet() {
        apiCompleteSet.entries.forEach {
            it.setValue(false)
        }
        isDealWithLogin = false
    }

    /**
     * Central join point for the three tracked requests. A non-null eventCode means that request
     * failed: the attempt is torn down and nothing is marked. Otherwise the api is marked true and
     * the true values are counted. For example, after AUTH and ACCOUNT_INFO succeed the count is 2
     * of 3, so it waits; when MEMBER_PROFILE arrives the count reaches 3 and the finishing step
     * runs.
     */
    private fun checkAllTaskFinishOrWait(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean,
        api: ApiSet,
        eventCode: EventCode? = null,
        apiCode: ApiAction = ApiAction.DEFAULT,
        errorCallback: (() -> Unit)? = null
    ) {
        if (eventCode != null) {
            singleApiFailureAction(api, errorCallback, eventCode, apiCode)
            onLoginResult?.onErrorForMemberInfo(type, eventCode, apiCode)
            return
        }

        apiCompleteSet[api] = true
        val size = ApiSet.values().size
        var count = 0
        // Counts against every ApiSet value, so adding a value requires a request that reports it,
        // or login never completes.
        ApiSet.values().forEach {
            if (apiCompleteSet[it] == true) {
                count++
            }
        }

        if (count == size) {
            getAllApiResponseAction(type, trialRemainingSeconds, isFirstLogin)
            onLoginResult?.onReadyForMemberInfo(type)
        }
    }

    /**
     * Handles one failed follow-up request. It unmarks the api and releases the lock, then runs
     * the caller's callback and the error dialog on the activity's UI thread. The other requests
     * still in flight may continue to report afterwards.
     */
    private fun singleApiFailureAction(
        api: ApiSet,
        errorCallback: (() -> Unit)?,
        eventCode: EventCode,
        apiCode: ApiAction
    ) {
        apiCompleteSet[api] = false
        isLogin = false
        getActivity()?.runOnUiThread {
            errorCallback?.invoke()
            uiResponser?.showCustomDialog(eventCode, apiCode)
            uiResponser?.closeLoading()
        }
    }

    /**
     * Shared cleanup for missing data or context: it releases the lock and hides loading without
     * showing a dialog.
     */
    private fun failDefaultAction() {
        isLogin = false
        uiResponser?.closeLoading()
    }

    /**
     * Runs once per attempt after all tracked requests succeed. It assembles LoginResultInfo from
     * authManager, the profile cache and saved preferences, then sets the account and uid shown
     * for the login type and logs the matching success event.
     */
    private fun getAllApiResponseAction(
        type: LoginType,
        trialRemainingSeconds: Int,
        isFirstLogin: Boolean
    ) {
        if (isDealWithLogin) {
            return
        }
        isDealWithLogin = true

        val context = getContext() ?: return failDefaultAction()
        val loginPrefManager =
            LoginLibrarySharedPreferenceManager.getInstance(context.applicationContext)

        // nowLoginType records the type of the current session, separately from latestLoginType
        // set in loginSuccessAction.
        loginPrefManager.nowLoginType = type
        val info = LoginResultInfo(
            authManager.authType,
            authManager.expiredTime,
            memberProfileCache.data,
            type,
            loginPrefManager.memberGuid,
            loginPrefManager.authToken,
            loginPrefManager.userAccount,
            loginPrefManager.userPassword,
            trialRemainingSeconds,
            isFirstLogin
        )

        when (info.loginType) {
            LoginType.EMAIL -> {
                loginPrefManager.apply {
                    showAccount = userAccount
                    showUid = ""
                }
                LoggerAdapter.logEvent(Login.successByEmail(info.account))
            }
            LoginType.CELLPHONE -> {
                loginPrefManager.apply {
                    showAccount = userAccount
                    showUid = ""
                }
                LoggerAdapter.logEvent(Login.successByMobile(info.memberProfileData.cellphone))
            }
            LoginType.FACEBOOK_LOGIN -> {
                loginPrefManager.apply {
                    // Uses the Facebook email from the profile, or a fixed label if there is none.
                    // The uid comes from the current Facebook SDK access token when one exists.
                    showAccount = memberProfileCache.data.fbEmail ?: "Facebook帳號"
                    AccessToken.getCurrentAccessToken()?.let { showUid = it.userId ?: "" }
                }
                LoggerAdapter.logEvent(
                    Login.successByFacebook(info.memberProfileData.fbEmail ?: "未知")
                )
            }
            LoginType.FACEBOOK_REGISTER -> {
                loginPrefManager.apply {
                    showAccount = memberProfileCache.data.fbEmail ?: "Facebook帳號"
                    AccessToken.getCurrentAccessToken()?.let { showUid = it.userId ?: "" }
                }
                registerManager.onRegisterResultListener?.onRegisterFacebookSuccess()
                LoggerAdapter.logEvent(
                    Register.successByFacebook(info.memberProfileData.fbEmail ?: "未知")
                )
            }
            LoginType.GUEST -> {
                loginPrefManager.apply {
                    // Guests get a fixed display label, and showUid is left as it was.
                    showAccount = "訪客"
                }
                LoggerAdapter.logEvent(Login.successByGuest(loginPrefManager.guestAccount))
            }
            LoginType.AUTO_EMAIL -> {
                loginPrefManager.apply {
                    showAccount = userAccount
                    showUid = ""
                }
                LoggerAdapter.logEvent(AutoLogin.successByEmail())
            }
            LoginType.AUTO_CELLPHONE -> {
                loginPrefManager.apply {
                    showAccount = userAccount
                    showUid = ""
                }
                LoggerAdapter.logEvent(AutoLogin.successByMobile())
            }
            LoginType.AUTO_FACEBOOK -> {
                loginPrefManager.apply {
                    showAccount = memberProfileCache.data.fbEmail ?: "Facebook帳號"
                    AccessToken.getCurrentAccessToken()?.let { showUid = it.userId ?: "" }
                }
                LoggerAdapter.logEvent(AutoLogin.successByFacebook())
            }
            LoginType.AUTO_GUEST -> {
                loginPrefManager.apply {
                    showAccount = "訪客"
                }
                LoggerAdapter.logEvent(AutoLogin.successByGuest())
            }
            else -> {}
        }
        // Called with null codes, so notifyLoginResult reports success without logging a failure
        // event.
        notifyLoginResult(type, true, null, null)

        loginManager.onLoginResultListener?.onLoginSuccessResult(info)
        // Released before the redirect, so a new login may start even though the hand-off below
        // has not finished.
        isLogin = false

        // A custom handler replaces the default hand-off. Without one, redirectIntent is started
        // and the hosting activity, if it is an AppCompatActivity, is finished.
        if (iDealLoginSuccess != null) {
            iDealLoginSuccess?.dealLoginSuccess(context, info)
        } else {
            uiResponser?.startActivityIntent(redirectIntent)
            getActivity()?.finish()
        }

        uiResponser?.closeLoading()
        debugRun {
            idleResource.doneFetching()
        }
    }

    /**
     * Logs the failure in both event sets only when both codes are present and the code is not
     * LOGIN_CANCEL. onLoginComplete is always notified, with success or failure.
     */
    private fun notifyLoginResult(
        type: LoginType,
        isSuccess: Boolean,
        errorCode: ErrorCode?,
        apiAction: ApiAction?
    ) {
        if (apiAction != null && errorCode != null && errorCode != ErrorCode.LOGIN_CANCEL) {
            LoggerAdapter.logEvent(LoginFail(apiAction, errorCode))
            LoggerAdapter.logEvent(LoginFailChinese(apiAction, errorCode))
        }
        loginManager.onLoginResultListener?.onLoginComplete(type, isSuccess, errorCode, apiAction)
    }

    /**
     * Returns the constructor context. When it is null, it also clears isLogin, so callers using
     * ?: return leave the lock released.
     */
    private fun getContext() = context ?: run {
        isLogin = false
        null
    }

    /**
     * Returns the context only when it is an AppCompatActivity. Only a null context clears
     * isLogin; a non-activity context just yields null.
     */
    private fun getActivity(): AppCompatActivity? {
        if (context == null) {
            isLogin = false
            return null
        }
        return if (context is AppCompatActivity)
            context
        else
            null
    }

    /**
     * The follow-up requests that must all succeed before a login is complete. These are the keys
     * of apiCompleteSet.
     */
    enum class ApiSet {
        MEMBER_PROFILE,
        ACCOUNT_INFO,
        AUTH
    }

    companion object {
        /**
         * Response codes compared with LoginResponse.responseCode in fbLoginRequest.
         */
        private const val FB_NORMAL_LOGIN = 1
        private const val FB_NEW_REGISTER = 2
    }

    // Debug-only actions are not run in this build.
    private fun debugRun(action: () -> Unit) {
    }
}
