/*
 * Singleton service that holds the signed-in user's session and profile in Rx BehaviorSubjects and
 * sends account requests through Client. Login results go into loginDataSubject, and the init
 * subscription turns each one into a currentLoginStatus value. A successful login then fetches the
 * profile into userSubject, and each successful profile fetch calls updateAuth, which publishes
 * the auth level on requestedAuthStateSubject. Saved credentials live in SharedPreferences, and
 * save and logout write them according to currentLoginType, so a login must be recorded first.
 * clear disposes the internal subscriptions and drops the singleton.
 */
package android.liqi.com.library.cmoney.client.service

import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.model.LoginData
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.model.RegisterState
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.ClearFCMTokenRequest
import android.liqi.com.library.cmoney.client.service.requests.ForgetPasswordRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAuthRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.cmoney.client.service.requests.RegisterRequest
import android.liqi.com.library.cmoney.client.service.requests.SendAdvertisingIdRequest
import android.liqi.com.library.cmoney.client.service.requests.UserProfileRequest
import android.liqi.com.library.cmoney.client.service.requests.updateAuth
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.map
import com.github.kittinunf.result.success

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class UserService private constructor() : SharedManager.SharedProtocol {

    companion object {
        private var private_instance: UserService? = null

        /**
         * Built on first access and kept until clear() sets private_instance to null; the next
         * access after that builds a new instance with fresh subjects.
         */
        val instance: UserService
            get() {
                if (private_instance == null) {
                    private_instance = UserService()
                }
                return private_instance!!
            }

        const val TAG = "UserService"
    }

    /**
     * Set by login and setCMLoginLibrarySuccess and reset to null by logout. save and logout use
     * it to choose how the stored account is written, and they write nothing while it is null.
     */
    private var currentLoginType: LoginType? = null

    val userSubject = BehaviorSubject.create<UserProfile>()

    /**
     * Starts as LOGOUT so subscribers get a value before any login happens.
     */
    val currentLoginStatus = BehaviorSubject.createDefault(CurrentLoginStatus.LOGOUT)
    val requestedAuthStateSubject = BehaviorSubject.create<FinalAuthState>()
    private val client: Client by lazy { Client.instance }
    private val loginDataSubject = BehaviorSubject.create<LoginData>()
    private val sharedPreferences: SharedPreferences by lazy { APIClientManager.sharedManager.preferences }
    private val disposable = CompositeDisposable()

    init {
        // Every LoginData pushed becomes LOGIN only when its loginState is SUCCESS. Anything else,
        // such as the LoginData(null, null, -1) published by logout, maps to LOGOUT.
        loginDataSubject
                .map {
                    when (it.loginState) {
                        LoginState.SUCCESS -> {
                            CurrentLoginStatus.LOGIN
                        }
                        else -> CurrentLoginStatus.LOGOUT
                    }
                }
                .subscribe {
                    currentLoginStatus.onNext(it)
                }
                .addTo(disposable)
    }

    val guid: String?
        get() {
            return loginDataSubject.value?.guid
        }

    val authToken: String?
        get() {
            return loginDataSubject.value?.authToken
        }

    val memberPK: Int?
        get() {
            return userSubject.value?.memberPK
        }

    val savedAccount: SavedAccount?
        get() = sharedPreferences.savedAccount

    val authState: UserAuthState
        get() = userSubject.value?.authState ?: UserAuthState.Trial

    /**
     * Records a session obtained elsewhere. The login type is set to normal with an empty password
     * so that save() stores the account, and a successful LoginData with code 200 is published.
     * The given profile is used if present; otherwise a profile fetch is subscribed here, so it
     * runs without the caller subscribing.
     */
    fun setCMLoginLibrarySuccess(savedAccount: SavedAccount, userProfile: UserProfile? = null) {
        currentLoginType = LoginType.NormalLogin(email = savedAccount.email, password = "")
        save(account = savedAccount)
        loginDataSubject.onNext(LoginData(guid = savedAccount.guid,
                authToken = savedAccount.authToken,
                responseCode = 200,
                loginState = LoginState.SUCCESS))
        if (userProfile != null) {
            userSubject.onNext(userProfile)
        } else {
            getMemberProfile(guid = savedAccount.guid, authToken = savedAccount.authToken).subscribe().addTo(disposable)
        }
    }

    fun login(loginType: LoginType): Observable<Result<LoginState, FuelError>> {
        val request = LoginRequest(loginType = loginType)

        // Shared so several subscribers cause one post. The doOnNext side effects run only after a
        // caller subscribes, and currentLoginType is set even when the result is a failure.
        return client.post(request)
                .doOnNext {
                    it.success {
                        loginDataSubject.onNext(it)
                        // The profile fetch needs both guid and token to be non-empty.
                        if (it.loginState == LoginState.SUCCESS && !it.guid.isNullOrEmpty() && !it.authToken.isNullOrEmpty()) {
                            getMemberProfile(it.guid, it.authToken).subscribe().addTo(disposable)
                        }
                    }
                    currentLoginType = loginType
                }
                .map { it.map { it.loginState } }
                .share()
    }

    fun save(account: SavedAccount) {
        // With FBLogin, any stored account is rewritten with its own email and password and the
        // third flag set to true. If none is stored, nothing is written.
        when (currentLoginType) {
            is LoginType.NormalLogin -> {
                sharedPreferences.savedAccount = account
            }
            is LoginType.FBLogin -> {
                // Facebook logins only mark the previously stored normal account as logged out
                val previous = sharedPreferences.savedAccount ?: return
                sharedPreferences.savedAccount = SavedAccount(previous.email, previous.password, true)
            }
            null -> {}
        }
    }

    fun logout() {
        this.clearToken()

        val savedAccount = sharedPreferences.savedAccount
        // For a normal login, the stored account is always rewritten with the flag true. For a
        // Facebook login, it is rewritten only if it is not already marked as logged out.
        if (savedAccount != null) {
            val account = SavedAccount(savedAccount.email, savedAccount.password, true)
            when (currentLoginType) {
                is LoginType.NormalLogin -> {
                    sharedPreferences.savedAccount = account
                }
                is LoginType.FBLogin -> {
                    if (!savedAccount.isLogout) {
                        sharedPreferences.savedAccount = account
                    }
                }
                null -> {}
            }
        }
        this.currentLoginType = null
        // The init subscription maps this LoginData to LOGOUT, and Empty tells auth listeners
        // there is no session.
        loginDataSubject.onNext(LoginData(null, null, -1))
        requestedAuthStateSubject.onNext(FinalAuthState.Empty)
    }

    fun clearToken() {
        // The result is ignored.
        client.get(ClearFCMTokenRequest()).subscribe {}.addTo(disposable)
    }

    fun forgetPassword(email: String): Observable<Result<PasswordResetState, FuelError>> {
        val request = ForgetPasswordRequest(email = email)
        // Not subscribed here, so nothing is sent until a caller subscribes.
        return client.post(request).share()
    }

    fun register(email: String, password: String): Observable<Result<RegisterState, FuelError>> {
        val request = RegisterRequest(email = email, password = password)
        return client.post(request).share()
    }

    override fun clear() {
        // This also disposes the init subscription, so a held reference to the old instance stops
        // updating currentLoginStatus.
        disposable.clear()
        private_instance = null
    }

    fun getMemberProfile(guid: String, authToken: String): Observable<Result<UserProfile, FuelError>> {
        val request = UserProfileRequest(guid = guid, accessToken = authToken)
        // On success the profile is published first, so the updateAuth call that follows finds a
        // value in userSubject and takes the GetAuthRequest branch instead of fetching the profile
        // again.
        return client.post(request).doOnNext {
            it.success {
                userSubject.onNext(it)
                updateAuth(guid = guid, authToken = authToken)
            }
        }.share()
    }

    /**
     * With no profile yet, this fetches the profile, and that fetch calls back here once a profile
     * is set, so auth is requested on the second pass. On success the profile is changed in place
     * and the same object is re-emitted.
     */
    fun updateAuth(guid: String, authToken: String) {
        val userProfile = userSubject.value
        if (userProfile == null) {
            getMemberProfile(guid, authToken).subscribe().addTo(disposable)
        } else {
            val request = GetAuthRequest(guid = guid, accessToken = authToken)
            client.post(request).subscribe {
                it.success {
                    userProfile.updateAuth(it)
                    userSubject.onNext(userProfile)
                    requestedAuthStateSubject.onNext(FinalAuthState.State(userProfile.authState))
                }
            }.addTo(disposable)
        }
    }

    fun sendAdvertisingId(adId: String? = null, guid: String? = null): Observable<Result<Boolean, FuelError>> {
        // Neither shared nor subscribed here; each subscription sends its own request.
        return client.post(SendAdvertisingIdRequest(adId, guid))
    }

    /**
     * Empty is published on logout, and State carries the auth level after a successful auth
     * fetch.
     */
    sealed class FinalAuthState {
        class State(val authState: UserAuthState) : FinalAuthState()
        object Empty : FinalAuthState()
    }
}
