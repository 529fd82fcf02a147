/*
 * Runs the sign-up screen: it configures the three input fields, then, in onActivityCreated, gets
 * RegisterViewModel and wires views and view model together in both directions. Typed text goes
 * into the view model's subjects, and validation results come back through the matching result
 * streams into each InputValidationView. A register tap goes to the view model, and
 * registerSussess closes the screen and shows a confirmation dialog. The Facebook button starts
 * the SDK login from LoginFragment's activity, so BoringChan forwards the result to LoginFragment.
 * Every subscription goes into one CompositeDisposable, which is emptied when the view is
 * destroyed.
 */
package cmoney.com.boringchan.view.login

import android.liqi.com.library.cmoney.client.service.requests.LoginRequest
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.makeLinks
import cmoney.com.boringchan.extension.URLClickabSpan
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utility.openUrlInChrome
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.login.custom.InputValidationView
import cmoney.com.boringchan.view.login.custom.KeyCatcherEditText
import com.facebook.login.LoginManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class RegisterFragment : BaseFragment() {
    private lateinit var viewModel: RegisterViewModel
    /**
     * Collects the subscriptions from bindData, setListener and setupTermsAndPrivacy. clear() (not
     * dispose()) in onDestroyView leaves it usable, so a recreated view can add new subscriptions
     * to it.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false).also {
            setView(it)
        }
    }

    private fun setView(view: View) {
        // Each InputValidationView holds its own input_editText. The account field stays plain
        // text, while both password fields get a password input type plus a transformation that
        // masks the characters.
        view.findViewById<InputValidationView>(R.id.account_inputValidationView).findViewById<KeyCatcherEditText>(R.id.input_editText).inputType = InputType.TYPE_CLASS_TEXT
        view.findViewById<InputValidationView>(R.id.password_inputValidationView).findViewById<KeyCatcherEditText>(R.id.input_editText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view.findViewById<InputValidationView>(R.id.password_inputValidationView).findViewById<KeyCatcherEditText>(R.id.input_editText).transformationMethod = PasswordTransformationMethod.getInstance()
        view.findViewById<InputValidationView>(R.id.repeat_password_inputValidationView).findViewById<KeyCatcherEditText>(R.id.input_editText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view.findViewById<InputValidationView>(R.id.repeat_password_inputValidationView).findViewById<KeyCatcherEditText>(R.id.input_editText).transformationMethod = PasswordTransformationMethod.getInstance()
        // The Facebook button layout holds its own title view, which here is given the register
        // wording.
        view.findViewById<View>(R.id.fb_login_button).findViewById<TextView>(R.id.fb_title_textView).text = resources.getString(R.string.register_by_facebook)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must be assigned before bindData and setListener run, because both read
        // its subjects and streams right away.
        viewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)

        view?.let {
            bindData(it)
            setListener(it)
        }
    }

    private fun bindData(view: View) {
        viewModel.accountResult
            .subscribe {
                view.findViewById<InputValidationView>(R.id.account_inputValidationView).validationResult = it
            }.addTo(disposables)

        viewModel.passwordResult
            .subscribe {
                view.findViewById<InputValidationView>(R.id.password_inputValidationView).validationResult = it
            }.addTo(disposables)

        viewModel.repeatPasswordResult
            .subscribe {
                view.findViewById<InputValidationView>(R.id.repeat_password_inputValidationView).validationResult = it
            }.addTo(disposables)

        viewModel.registerSussess
            .subscribe {
                // The screen is popped first, and the dialog is then built from the captured
                // view's context rather than from the fragment. The dialog's confirm button has an
                // empty handler.
                pop()
                MessageDialog(view.context)
                    .setTitle(getString(R.string.register_done))
                    .setMessage(getString(R.string.email_confirmation_message))
                    .apply { addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT) { } }
                    .create()
                    .show()
            }.addTo(disposables)
    }

    private fun setListener(view: View) {
        view.findViewById<Navigation>(R.id.navigation)
            .leftButtonClickListener = View.OnClickListener { pop() }

        view.findViewById<View>(R.id.fb_login_button)
            .toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The login is started with LoginFragment's activity. If LoginFragment is not in
                // the stack, the click does nothing. The analytics call marks this login as coming
                // from the register screen before the SDK takes over.
                val loginFragment =  findFragment(LoginFragment::class.java)
                loginFragment?.let {
                    AnalyticService.setFbLoginLocal(AnalyticService.FBLoginLocal.REGISTER)
                    LoginManager.getInstance().logIn(it.requireActivity(), LoginRequest.fbLoginPermissions)
                }
            }.addTo(disposables)

        // Each text emission from the field is pushed into the view model, and its verdict comes
        // back through accountResult in bindData.
        view.findViewById<InputValidationView>(R.id.account_inputValidationView)
            .inputText
            .subscribe {
                viewModel.accountText.onNext(it)
            }.addTo(disposables)

        view.findViewById<InputValidationView>(R.id.password_inputValidationView)
            .inputText
            .subscribe {
                viewModel.passwordText.onNext(it)
            }.addTo(disposables)

        // throttleFirst lets the first tap through and drops any others within the next 800 ms.
        // For example, taps at 0, 500 and 900 ms send two clicks, at 0 and 900.
        view.findViewById<Button>(R.id.register_button)
            .toRxClick()
            .throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe {
                viewModel.registerBtnClick.onNext(Unit)
            }.addTo(disposables)


        view.findViewById<InputValidationView>(R.id.repeat_password_inputValidationView)
            .inputText
            .subscribe {
                viewModel.repeatPasswordText.onNext(it)
            }.addTo(disposables)

        setupTermsAndPrivacy(view)
    }

    private fun setupTermsAndPrivacy(view: View) {
        val terms = resources.getString(R.string.terms)
        // Each span carries its URL and emits it on onClickSubject when tapped. The subscriptions
        // below open that URL in Chrome.
        val terms_clickabSpan = URLClickabSpan(requireActivity(), "https://www.app-vendor.example/member/tos.aspx")

        val privacy = resources.getString(R.string.privacy)
        val privacy_clickabSpan = URLClickabSpan(requireActivity(), "https://www.app-vendor.example/member/privacy.aspx")

        terms_clickabSpan.onClickSubject
            .subscribe {
                openUrlInChrome(view.context, it)
            }
            .addTo(disposables)

        privacy_clickabSpan.onClickSubject
            .subscribe {
                openUrlInChrome(view.context, it)
            }
            .addTo(disposables)

        // The formatted text is set first, so the terms and privacy words passed to makeLinks
        // already appear in the TextView's text.
        view.findViewById<TextView>(R.id.terms_privacy_textView).text =
            resources.getString(R.string.terms_and_privacy, terms, privacy)

        view.findViewById<TextView>(R.id.terms_privacy_textView)
            .makeLinks(
                arrayOf(terms, privacy),
                arrayOf(terms_clickabSpan, privacy_clickabSpan)
            )
    }

    /**
     * Hides the keyboard before leaving. Returning true marks the back press as handled here.
     */
    override fun onBackPressedSupport(): Boolean {
        hideSoftInput()
        pop()
        return true
    }

    override fun onDestroyView() {
        // Clearing before super stops the subscriptions, which hold the old view, from outliving
        // it.
        disposables.clear()
        super.onDestroyView()
    }
}
