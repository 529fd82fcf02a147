/*
 * Drives the login screen: the view pushes text, switch changes, login and password-reset requests
 * into Input subjects, and bindInput turns them into UserService calls whose results land on
 * Output subjects. The fields mIsLoading and mShouldKeepPassword are shared by every pipeline, and
 * each assignment to them is echoed into Output. Construction subscribes the pipelines first, then
 * tries a Facebook login from the current token, then a login from the saved account; the Input
 * subjects are PublishSubjects, so anything pushed before bindInput subscribes would be lost.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.LoginState as ClientLoginState
import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.extension.isNotNullOrEmpty

import cmoney.com.boringchan.App
import cmoney.com.boringchan.service.AnalyticService

import com.facebook.AccessToken
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {

    /**
     * Credentials for one login attempt; it is also used to prefill the form from the saved
     * account.
     */
    data class LoginDetail(
        val account: String,
        val password: String
    )

    // 等待 FB 或一般登入的結果
    private var mIsLoading = false
        set(value) {
            // The value is emitted before the field is stored and on every assignment, even when
            // it is unchanged, so the view can see repeated true or false values.
            output.isLoading.onNext(value)
            field = value
        }

    // 是否要記住密碼
    private var mShouldKeepPassword = true
        set(value) {
            output.isKeepPasswordSwitchON.onNext(value)
            field = value
        }


    /**
     * BehaviorSubjects replay their latest value, so a view that subscribes after init still gets
     * the loading, switch and prefill state set during construction.
     */
    class Output {
        val prevLoginDetail: BehaviorSubject<LoginDetail> = BehaviorSubject.create()
        val isKeepPasswordSwitchON: BehaviorSubject<Boolean> = BehaviorSubject.create()
        val isNormalLoginBtnClickAble: BehaviorSubject<Boolean> = BehaviorSubject.create()
        val loginState: BehaviorSubject<LoginState> = BehaviorSubject.create()
        val isLoading: BehaviorSubject<Boolean> = BehaviorSubject.create()

        val passwordResetState: BehaviorSubject<PasswordResetState> = BehaviorSubject.create()
    }

    class Input {
        val accountText: PublishSubject<String> = PublishSubject.create()
        val passwordText: PublishSubject<String> = PublishSubject.create()
        val isKeepPswSwitchON: PublishSubject<Boolean> = PublishSubject.create()
        val normalLogin: PublishSubject<LoginDetail> = PublishSubject.create()
        val fbLogin: PublishSubject<AccessToken> = PublishSubject.create()

        val emailForRecoverPassword: PublishSubject<String> = PublishSubject.create()
    }

    /**
     * Screen-level outcome; the client's login states and transport failures are mapped onto these
     * values in bindInput.
     */
    enum class LoginState {
        SUCCESS,
        NORMAL_LOGIN_FAIL,
        FB_LOGIN_FAIL,
        REGISTRATION_NOT_DONE,
        CONNECT_FAIL
    }

    val output = Output()
    val input = Input()

    // region private method

    private fun bindInput() {

        // 判斷登入按鈕是否可以點
        Observables.combineLatest(
            input.accountText,
            input.passwordText,
            { account: String, password: String ->
                account.isNotNullOrEmpty() && password.isNotNullOrEmpty()
            })
            .subscribe {
                // combineLatest emits only after both the account and password subjects have
                // emitted at least once, so this stays silent until then; tryNormalAutoLogin feeds
                // both when an account is saved.
                output.isNormalLoginBtnClickAble.onNext(it)
            }
            .addTo(disposable)

        // fb 登入結果
        input.fbLogin
            .filter { mIsLoading.not() }
            .doOnNext { mIsLoading = true }
            .flatMap { UserService.instance.login(LoginType.FBLogin(it.token, App.fcmDeviceToken)) }
            .subscribe { result ->
                mIsLoading = false
                // success and failure come from the Result type, and only one of the two blocks
                // runs for a given result.
                result.success {
                    when (it) {
                        ClientLoginState.SUCCESS -> {
                            output.loginState.onNext(LoginState.SUCCESS)
                            AnalyticService.loginFBSuccess()
                        }
                        else -> output.loginState.onNext(LoginState.FB_LOGIN_FAIL)
                    }
                }
                result.failure {
                    output.loginState.onNext(LoginState.FB_LOGIN_FAIL)
                }
            }
            .addTo(disposable)

        // 一般登入結果
        input.normalLogin
            .throttleFirst(1, TimeUnit.SECONDS) //避免使用者快速點擊
            .doOnNext {
                // Normal login does not check mIsLoading. Clicks within one second of an accepted
                // click are dropped by throttleFirst.
                mIsLoading = true
            }
            .flatMap { loginDetail ->
                // 進行登入
                UserService.instance
                    .login(LoginType.NormalLogin(loginDetail.account, loginDetail.password, App.fcmDeviceToken))
                    .map { Pair(it, loginDetail) }
            }
            .subscribe { (result, originLoginDetail) ->
                result.success {
                    val account = originLoginDetail.account
                    val password = originLoginDetail.password
                    when (it) {
                        ClientLoginState.SUCCESS -> {
                            if (mShouldKeepPassword) {
                                // The third SavedAccount argument is false. tryNormalAutoLogin
                                // reads it as isLogout, so this saved account qualifies for
                                // auto-login on the next launch.
                                UserService.instance.save(SavedAccount(account, password, false))
                            } else {
                                // A null password means the next launch only prefills the email,
                                // and the keep-password switch starts off.
                                UserService.instance.save(SavedAccount(account, null, false))
                            }
                            output.loginState.onNext(LoginState.SUCCESS)
                            AnalyticService.normalLoginSuccess()
                        }
                        ClientLoginState.INVALID_LOGIN, ClientLoginState.UNKNOWN ->  {
                            output.loginState.onNext(LoginState.NORMAL_LOGIN_FAIL)
                            // Only the non-success branches clear mIsLoading. The SUCCESS branch
                            // leaves it true.
                            mIsLoading = false
                        }
                        ClientLoginState.REGISTRATION_NOT_DONE -> {
                            output.loginState.onNext(LoginState.REGISTRATION_NOT_DONE)
                            mIsLoading = false
                        }
                        else -> Unit
                    }
                }
                result.failure {
                    output.loginState.onNext(LoginState.CONNECT_FAIL)
                    mIsLoading = false
                }
            }
            .addTo(disposable)

        // 控制是否要記住密碼
        input.isKeepPswSwitchON
            .subscribe {
                mShouldKeepPassword = it
            }
            .addTo(disposable)

        // Password recovery sets the shared loading flag but does not filter or throttle requests.
        input.emailForRecoverPassword
            .doOnNext { mIsLoading = true }
            .flatMap { UserService.instance.forgetPassword(it) }
            .subscribe { state ->
                mIsLoading = false
                state.success {
                    output.passwordResetState.onNext(it)
                }
                state.failure {
                    // Any transport failure is reported as INVALID_ACCOUNT, so the view cannot
                    // tell it apart from a rejected email.
                    output.passwordResetState.onNext(PasswordResetState.INVALID_ACCOUNT)
                }
            }
            .addTo(disposable)
    }

    /**
     * 嘗試使用 FB token 進行登入
     */
    private fun tryFBAutoLogin() {
        val at = AccessToken.getCurrentAccessToken()
        if (at != null) {
            // Auto-login uses the token only if it grants every permission in
            // LoginRequest.fbLoginPermissions. Otherwise nothing is sent and the user must log in
            // manually.
            if (at.permissions.containsAll(LoginRequest.fbLoginPermissions)) {
                input.fbLogin.onNext(at)
            }
        }
    }

    /**
     * 嘗試使用上一個登入時的帳號密碼進行自動登入
     */
    private fun tryNormalAutoLogin() {
        UserService.instance.savedAccount?.let {
            // A missing saved password becomes an empty string, for example email "a@b" with no
            // password gives LoginDetail("a@b", "").
            output.prevLoginDetail.onNext(LoginDetail(it.email, it.password ?: ""))
            // Input
            input.accountText.onNext(it.email)
            input.passwordText.onNext(it.password ?: "")
            // Auto Login
            if (it.password != null) {
                mShouldKeepPassword = true
                // An account whose isLogout flag is set is prefilled with its password, but it is
                // not logged in automatically.
                if (it.isLogout.not()) {
                    input.normalLogin.onNext(LoginDetail(it.email, it.password ?: return))
                }
            } else {
                mShouldKeepPassword = false
            }
        } ?: run {
            // With no saved account, the keep-password switch defaults to on, and the setter
            // publishes that to the view.
            mShouldKeepPassword = true
        }
    }

    // endregion

    init {
        bindInput()
        tryFBAutoLogin()
        tryNormalAutoLogin()
    }
}
