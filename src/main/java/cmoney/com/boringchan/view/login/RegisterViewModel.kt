/*
 * The view pushes text and clicks into the input subjects, and each text stream is mapped into a
 * ValidationResult subject that the view observes. The repeated password is judged from the latest
 * values of both password fields, so editing the first password re-checks the repetition. A click
 * validates all three fields again and, while a request is in flight, further clicks are dropped.
 * The server's reply becomes either a success event or an account error.
 */
package cmoney.com.boringchan.view.login

import android.app.Application
import android.liqi.com.library.cmoney.client.model.RegisterState
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Patterns

import androidx.lifecycle.AndroidViewModel

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.login.custom.InputValidationView.ValidationResult

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Registration by e-mail: checks the account (an e-mail address), the password (6 to 20 letters or
 * digits) and its repetition as they are typed, and registers when the button is clicked with all
 * three valid. An empty field fails with an empty reason, so no error text shows for it.
 */
class RegisterViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds every subscription, the register request included, so onCleared ends them all.
     */
    private val disposables = CompositeDisposable()

    // Input
    val accountText: BehaviorSubject<String> = BehaviorSubject.create()
    val passwordText: BehaviorSubject<String> = BehaviorSubject.create()
    val repeatPasswordText: BehaviorSubject<String> = BehaviorSubject.create()
    val registerBtnClick: PublishSubject<Unit> = PublishSubject.create()

    // Output
    val accountResult: BehaviorSubject<ValidationResult> = BehaviorSubject.create()
    val passwordResult: BehaviorSubject<ValidationResult> = BehaviorSubject.create()
    val repeatPasswordResult: BehaviorSubject<ValidationResult> = BehaviorSubject.create()
    val registerSussess: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Set just before the request and reset when its single reply arrives; clicks in between are
     * filtered out.
     */
    private var isRegistering = false

    init {
        accountText
            .map { validateAccount(it) }
            .subscribe { accountResult.onNext(it) }
            .addTo(disposables)

        passwordText
            .map { validatePassword(it) }
            .subscribe { passwordResult.onNext(it) }
            .addTo(disposables)

        // combineLatest emits nothing until both fields have a value. For example, password
        // "abc123" with repeat "abc12" gives the not-equal failure, and fixing either field runs
        // the check again.
        Observables.combineLatest(passwordText, repeatPasswordText) { password, repeatPassword ->
            validateRepeatPassword(password, repeatPassword)
        }
            .subscribe { repeatPasswordResult.onNext(it) }
            .addTo(disposables)

        registerBtnClick
            .filter { !isRegistering }
            .subscribe { register() }
            .addTo(disposables)
    }

    private fun register() {
        // A field that was never typed into has no value and counts as empty.
        val account = accountText.value ?: ""
        val password = passwordText.value ?: ""
        val repeatPassword = repeatPasswordText.value ?: ""
        // Every field is checked again on the click; registration goes on only if all three pass.
        val results = listOf(
            validateAccount(account).also { accountResult.onNext(it) },
            validatePassword(password).also { passwordResult.onNext(it) },
            validateRepeatPassword(password, repeatPassword).also { repeatPasswordResult.onNext(it) }
        )
        // An empty field fails here with an empty reason, so the click stops without showing a
        // message for it.
        if (results.any { it !is ValidationResult.Success }) return

        isRegistering = true
        // take(1) ends the subscription after the first result.
        UserService.instance.register(account, password)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                isRegistering = false
                result.success {
                    when (it) {
                        RegisterState.SUCCESS -> registerSussess.onNext(Unit)
                        // An address that is already registered is shown as an error on the
                        // account field.
                        RegisterState.REGISTERED ->
                            accountResult.onNext(failed(R.string.loginlibrary_already_registry))
                        else -> accountResult.onNext(failed(R.string.error_msg))
                    }
                }
                result.failure {
                    // Connection or server failures are shown on the account field as well.
                    accountResult.onNext(failed(R.string.connect_service_fail))
                }
            }
            .addTo(disposables)
    }

    private fun validateAccount(account: String): ValidationResult = when {
        account.isEmpty() -> ValidationResult.Failed("")
        Patterns.EMAIL_ADDRESS.matcher(account).matches() -> ValidationResult.Success
        else -> failed(R.string.loginlibrary_wrong_format)
    }

    private fun validatePassword(password: String): ValidationResult = when {
        password.isEmpty() -> ValidationResult.Failed("")
        // For example, "abc123" passes, while "abc12" (five characters) and "abc 123" (a space)
        // fail. Non-ASCII letters fail too, because the class lists only A-Z, a-z and 0-9.
        password.matches(Regex("[A-Za-z0-9]{6,20}")) -> ValidationResult.Success
        else -> failed(R.string.loginlibrary_password_rule)
    }

    private fun validateRepeatPassword(password: String, repeatPassword: String): ValidationResult = when {
        repeatPassword.isEmpty() -> ValidationResult.Failed("")
        // Only equality is checked here; the password rule itself is not applied to the
        // repetition.
        repeatPassword == password -> ValidationResult.Success
        else -> failed(R.string.loginlibrary_password_not_equal)
    }

    private fun failed(reasonResId: Int): ValidationResult =
        ValidationResult.Failed(getApplication<Application>(), reasonResId)

    override fun onCleared() {
        // Ends all subscriptions, the pending register request included, so no reply is handled
        // after the view model is gone.
        disposables.clear()
        super.onCleared()
    }
}
