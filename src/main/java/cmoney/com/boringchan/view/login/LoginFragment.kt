/*
 * Runs a login screen that feeds user input into the view model's input subjects and reacts to its
 * output streams by updating widgets, showing dialogs and moving to the main screen. setListener
 * turns text edits, the keep-password checkbox, login taps, Facebook login, register and
 * forgot-password taps into events. bindData subscribes to the outputs for auto-fill, button
 * state, error dialogs, loading and the final navigation. Both run from onActivityCreated only
 * after the view model is obtained. Every subscription goes into one CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package cmoney.com.boringchan.view.login

import android.content.Intent
import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginRequest
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.DefaultTextWatcher
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utility.lightScreen
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.LoginViewModel
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class LoginFragment : BaseFragment() {
    companion object {
        /**
         * The bundle matters because goMain reads it through requireArguments, which throws when a
         * fragment has no arguments.
         */
        fun newInstance(bundle: Bundle): LoginFragment =
            LoginFragment().apply {
                arguments = bundle
            }
    }

    /**
     * Assigned in onActivityCreated before any listener or subscription touches it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: LoginViewModel

    /**
     * One per fragment instance: LoginManager registers its callback on it in setListener, and
     * onActivityResult feeds it the returned login result.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Holds the subscriptions made in bindData and setListener, so one clear in onDestroyView
     * stops all of them together.
     */
    private val disposable = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_login, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider scoped to this fragment keeps the same view model across configuration
        // changes, so input state is not lost on rotation.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Listeners are wired before bindData, so the checkbox listener already exists when the
        // view model first pushes the switch state.
        view?.let {
            setListener(view = it)
            bindData(view = it)
        }
    }

    private fun bindData(view: View) {

        //auto fill prev login detail
        viewModel.output.prevLoginDetail
            .subscribe {
                view.findViewById<EditText>(R.id.editText_account).setText(it.account)
                view.findViewById<EditText>(R.id.editText_password).setText(it.password)
            }.addTo(disposable)

        //check keep password switch
        viewModel.output.isKeepPasswordSwitchON
            .subscribe {
                // Setting isChecked fires the change listener from setListener, which sends the
                // same value back into isKeepPswSwitchON.
                view.findViewById<CheckBox>(R.id.switch_keep_password).isChecked = it
            }.addTo(disposable)

        //set login button clickable
        viewModel.output.isNormalLoginBtnClickAble
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // isClickable=false only stops tap handling; the background swap in both branches
                // is the visible cue, e.g. false gives the grey drawable and an inert button.
                view.findViewById<AppCompatButton>(R.id.button_login).isClickable = it
                if (it) {
                    view.findViewById<AppCompatButton>(R.id.button_login).setBackgroundResource(R.drawable.background_orange_button_login)
                } else {
                    view.findViewById<AppCompatButton>(R.id.button_login).setBackgroundResource(R.drawable.background_grey_button_login)
                }

            }.addTo(disposable)

        // Each call builds a new dialog on the view's context with a single confirm button that
        // carries no action.
        val showDefaultDialog: (title: String, msg: String) -> Unit =
            { title: String, msg: String ->
                MessageDialog(view.context).apply {
                    setTitle(title)
                    setMessage(msg)
                    addButton(title = getString(R.string.confirm), buttonStyle = MessageDialog.ButtonStyle.DEFAULT)
                }.create().show()
            }

        viewModel.output.loginState
            .subscribe {
                when (it) {
                    LoginViewModel.LoginState.NORMAL_LOGIN_FAIL -> {
                        showDefaultDialog(getString(R.string.error_msg), getString(R.string.error_account_or_psw))
                    }
                    LoginViewModel.LoginState.REGISTRATION_NOT_DONE -> {
                        showDefaultDialog(getString(R.string.register_done), getString(R.string.confirm_register_email))
                    }
                    // Here a failed Facebook login restarts the Facebook flow with the same
                    // permissions rather than showing a dialog.
                    LoginViewModel.LoginState.FB_LOGIN_FAIL -> LoginManager.getInstance()
                        .logIn(requireActivity(), LoginRequest.fbLoginPermissions)
                    LoginViewModel.LoginState.CONNECT_FAIL -> {
                        showDefaultDialog(getString(R.string.error_msg), getString(R.string.connect_service_fail))
                    }
                    // SUCCESS is handled by the subscription below.
                    else -> {
                    }
                }

            }.addTo(disposable)

        // A second subscriber to the same stream; the filter plus take(1) mean navigation starts
        // at most once, even if SUCCESS is emitted again.
        viewModel.output.loginState
            .filter { it == LoginViewModel.LoginState.SUCCESS }
            .take(1)
            .subscribe{
                // Configures the cache with the user's guid before the getBoolean read below,
                // which goes through the same StorageCacheManager.
                StorageCacheManager.configureCache(requireContext().applicationContext,UserService.instance.guid)
                ConditionFilterHelper.instance.initSetting()
                //login complete, go main activity
                BoringChanService.getInstance()
                    .loadInitData()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The fragment can be detached by the time loadInitData emits, and
                        // requireActivity would then throw, so the screen setting is applied only
                        // while attached.
                        if (activity != null) {
                            val lightUpOn =
                                StorageCacheManager.getBoolean("StorageKey:ScreenAlwaysOn") ?: false
                            lightScreen(alwaysOn = lightUpOn, fromActivity = requireActivity())
                        }

                        goMain()
                        activity?.finish()
                    }.addTo(disposable)
            }.addTo(disposable)

        viewModel.output.isLoading
            .subscribe {
                if (it) {
                    startLoading()
                } else {
                    stopLoading()
                }
            }
            .addTo(disposable)

        viewModel.output.passwordResetState
            .subscribe {
                // Values other than the two listed fall through the when and show no dialog.
                when (it) {
                    PasswordResetState.EMAIL_ALREADY_SEND -> {
                        showDefaultDialog(getString(R.string.reset_psw_title), getString(R.string.reset_psw_message))
                    }
                    PasswordResetState.INVALID_ACCOUNT -> {
                        showDefaultDialog(getString(R.string.error_msg), getString(R.string.account_not_exist))
                    }
                }
            }.addTo(disposable)
    }

    private fun setListener(view: View) {
        //account text change listener
        view.findViewById<EditText>(R.id.editText_account).addTextChangedListener(DefaultTextWatcher(afterTextChangedAction = {
            viewModel.input.accountText.onNext(it.toString())
        }))

        //psw text change listener
        view.findViewById<EditText>(R.id.editText_password).addTextChangedListener(DefaultTextWatcher(afterTextChangedAction = {
            viewModel.input.passwordText.onNext(it.toString())
        }))

        //click text or switch button to change keep psw switch status
        view.findViewById<TextView>(R.id.tv_keep_password).setOnClickListener {
            // Flipping the checkbox in code triggers its change listener below, so tapping the
            // label and tapping the box both reach the view model.
            view.findViewById<CheckBox>(R.id.switch_keep_password).isChecked =
                !view.findViewById<CheckBox>(R.id.switch_keep_password).isChecked
        }

        view.findViewById<CheckBox>(R.id.switch_keep_password)
            .setOnCheckedChangeListener { _, isChecked ->
                viewModel.input.isKeepPswSwitchON.onNext(isChecked)
            }

        //normal login click listener
        view.findViewById<AppCompatButton>(R.id.button_login).setOnClickListener {
            // Reads the field text at tap time instead of relying on the values streamed by the
            // text watchers.
            viewModel.input.normalLogin.onNext(
                LoginViewModel.LoginDetail(
                    getView()!!.findViewById<EditText>(R.id.editText_account).text.toString(),
                    getView()!!.findViewById<EditText>(R.id.editText_password).text.toString()
                )
            )

        }

        //register fb callback
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.e("FbLogin", "userId: ${loginResult.accessToken.userId}")
                    // Only the access token is handed over; the outcome comes back through
                    // loginState, where FB_LOGIN_FAIL relaunches this flow.
                    viewModel.input.fbLogin.onNext(loginResult.accessToken)
                }

                // Cancel and error are only logged; nothing reaches the view model, so the user
                // sees no dialog.
                override fun onCancel() {
                    Log.w("FbLogin", "Cancel Facebook login")
                }

                override fun onError(exception: FacebookException) {
                    Log.w("FbLogin", exception.toString())
                }
            })

        //fb login click listener
        view.findViewById<View>(R.id.container_fb_login).setOnClickListener {
            //skip when the current token already holds all required permissions
            val accessToken = AccessToken.getCurrentAccessToken()
            // Example: if the required permissions are {a, b} and the token holds {a, b, c},
            // containsAll is true and the tap does nothing. With a null permission set, ?. yields
            // null, == true is false, and login goes ahead.
            if (accessToken != null && accessToken.permissions?.containsAll(
                    LoginRequest.fbLoginPermissions
                ) == true
            ) return@setOnClickListener

            // Records NORMAL as the Facebook login entry point before the SDK flow starts.
            AnalyticService.setFbLoginLocal(AnalyticService.FBLoginLocal.NORMAL)
            // Started from the activity (the SDK takes no androidx Fragment); BoringChan hands the
            // result back to this fragment's callback manager.
            LoginManager.getInstance().logIn(requireActivity(), LoginRequest.fbLoginPermissions)
        }

        //register click listener
        view.findViewById<TextView>(R.id.textView_register)
            .toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe{
                // throttleFirst lets the first tap through and drops further taps within one
                // second, so a double tap opens only one RegisterFragment.
                start(RegisterFragment.newInstance())
            }
            .addTo(disposable)

        //forget psw click listener
        view.findViewById<TextView>(R.id.textView_forgot_password)
            .toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe{
                // Inflated with no parent, so its size comes from the LayoutParams passed to
                // addCustomView below.
                val inputView = LayoutInflater.from(view.context).inflate(R.layout.view_edittext_forgot_psw, null)
                MessageDialog(view.context).apply {
                    setTitle(getString(R.string.forget_password))
                    setMessage(getString(R.string.reset_psw_message))
                    addCustomView(view = inputView,
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // The dimension is in pixels and toInt truncates it, e.g. 14.7 becomes
                            // 14.
                            topMargin = requireContext().resources.getDimension(R.dimen._11sdp).toInt()
                        })
                    addButton(title = getString(R.string.cancel), buttonStyle = MessageDialog.ButtonStyle.CANCEL)
                    addButton(title = getString(R.string.confirm), buttonStyle = MessageDialog.ButtonStyle.DEFAULT) {
                        // The email is read when confirm is pressed; the cancel button sends
                        // nothing.
                        viewModel.input.emailForRecoverPassword.onNext(inputView.findViewById<EditText>(R.id.editText).text.toString())
                    }
                }.create().show()
            }
            .addTo(disposable)
    }

    /**
     * Forwards the shortcut extra to MainActivity only when the arguments contain it, then
     * finishes the hosting activity.
     */
    fun goMain() {
        val intent = Intent(context, MainActivity::class.java)
        if (requireArguments().containsKey("BundleKey:ShortCut")) {
            intent.putExtra("BundleKey:ShortCut", requireArguments().getSerializable("BundleKey:ShortCut"))
        }
        startActivity(intent)
        _mActivity.finish()
    }

    /**
     * The callback manager gets the result first, which is what fires the FacebookCallback
     * registered in setListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //forward result to fb login callback
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // clear, rather than dispose, leaves the CompositeDisposable usable, so a recreated view
        // can add new subscriptions to it.
        disposable.clear()
        super.onDestroyView()
    }
}
