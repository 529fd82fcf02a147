/*
 * Hosts the login library's screens in one activity. A launching app builds an Intent through
 * IntentBuilder, which writes credentials into ServiceSetting and shared preferences as soon as it
 * is constructed. The builder then packs the server URL, start action, style settings, result
 * listeners and optional success handler into one nested Bundle. onCreate unpacks that Bundle,
 * after any saved state, into fields and the lazily built LoginModule, starts SMS consent
 * listening and a background device-token save, then either runs auto login first or goes straight
 * to initView, which picks the first fragment. Fragments then move between screens through
 * changeFragment, showFragment and replaceFragment, which all commit into the same container and
 * skip the commit once state is saved, while services registered through addService are cancelled
 * together on every pause.
 */
package com.privovio.loginlibrary.view.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.LoginModule
import com.privovio.loginlibrary.module.async.IGetDeviceToken
import com.privovio.loginlibrary.module.callback.FbCallbackActivity
import com.privovio.loginlibrary.module.callback.IDealBackPressed
import com.privovio.loginlibrary.module.callback.IDealLoginSuccess
import com.privovio.loginlibrary.module.callback.IDoWithLogin
import com.privovio.loginlibrary.module.callback.IHandleSmsBroadcast
import com.privovio.loginlibrary.module.callback.OnCustomDialogDismissListener
import com.privovio.loginlibrary.module.callback.OnForgotPasswordResultListener
import com.privovio.loginlibrary.module.callback.OnLoginResultListener
import com.privovio.loginlibrary.module.callback.OnRegisterResultListener
import com.privovio.loginlibrary.module.log.LoggerAdapter
import com.privovio.loginlibrary.module.service.base.GetServiceContract
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.sms.SmsMessageConsentReceiver
import com.privovio.loginlibrary.module.sms.SmsVerifyUtil
import com.privovio.loginlibrary.module.style.ForgotPasswordStyleSetting
import com.privovio.loginlibrary.module.style.LoginStyleSetting
import com.privovio.loginlibrary.module.style.RegisterStyleSetting
import com.privovio.loginlibrary.module.style.VerifyCodeStyleSetting
import com.privovio.loginlibrary.module.variable.event.chinese.HomeChinese
import com.privovio.loginlibrary.module.variable.event.english.Home
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.FragmentType
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.customdialog.CustomDialogFragment
import com.privovio.loginlibrary.view.visitbind.base.SmsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 負責所有登入相關的 Fragment 管理。(登入/註冊/忘記密碼等)
 */
class LoginLibraryMainActivity : FbCallbackActivity(), ServiceManager,
    IDoWithLogin,
    IHandleSmsBroadcast {

    /**
     * Keys for the values packed into the nested Bundle stored under BUNDLE_KEY; saveBundle also
     * writes the same keys straight into outState, so initBundleValue reads either source with one
     * set of keys.
     */
    companion object {
        private const val BUNDLE_KEY = "LoginLibrary_LoginLibraryMainActivity_bundle"

        private const val ACTION_KEY = "LoginLibrary_loginAction_key"
        private const val REDIRECT_INTENT_KEY = "LoginLibrary_redirectIntent_key"
        private const val SERVER_URL_KEY = "LoginLibrary_server_url"
        private const val LOGIN_STYLE_SETTING_KEY = "LoginLibrary_LoginStyleSetting_key"
        private const val REGISTER_STYLE_SETTING_KEY =
            "LoginLibrary_RegisterStyleSetting_key"
        private const val FORGOTPASSWORD_STYLE_SETTING_KEY =
            "LoginLibrary_ForgotPasswordStyleSetting_key"
        private const val LOGIN_RESULT_LISTENER_KEY =
            "LoginLibrary_loginResultListener_key"
        private const val REGISTER_RESULT_LISTENER_KEY =
            "LoginLibrary_registerResultListener_key"
        private const val FORGET_PASSWORD_RESULT_LISTENER_KEY =
            "LoginLibrary_forgetResultListener_key"
        private const val VERIFYCODE_STYLE_SETTING_KEY =
            "LoginLibrary_verifyCodeStyleSetting_key"
        private const val CAN_BACK_PRESSED_KEY = "LoginLibrary_can_back_pressed_key"
        private const val IDEAL_LOGIN_SUCCESS_KEY = "LoginLibrary_i_deal_login_success_key"

        /**
         * Builds the launch Intent when there is no IDealLoginSuccess; the values go into a fresh
         * Bundle, and canBackPressed takes the saveBundle default of true.
         */
        private fun createIntent(
            context: Context,
            serverUrl: String?,
            loginAction: LoginAction?,
            redirectIntent: Intent?,
            loginResultListener: OnLoginResultListener? = null,
            registerResultListener: OnRegisterResultListener? = null,
            forgotPasswordResultListener: OnForgotPasswordResultListener? = null,
            loginStyleSetting: LoginStyleSetting? = LoginStyleSetting.Builder().build(),
            registerStyleSetting: RegisterStyleSetting? = RegisterStyleSetting.Builder().build(),
            forgotPasswordStyleSetting: ForgotPasswordStyleSetting? = ForgotPasswordStyleSetting.Builder().build(),
            verifyCodeStyleSetting: VerifyCodeStyleSetting? = VerifyCodeStyleSetting.Builder().build()
        ): Intent {
            val loginLibraryMainActivityBundle = Bundle()
            saveBundle(
                bundle = loginLibraryMainActivityBundle,
                serverUrl = serverUrl,
                loginAction = loginAction,
                redirectIntent = redirectIntent,
                loginResultListener = loginResultListener,
                registerResultListener = registerResultListener,
                forgotPasswordResultListener = forgotPasswordResultListener,
                loginStyleSetting = loginStyleSetting,
                registerStyleSetting = registerStyleSetting,
                forgotPasswordStyleSetting = forgotPasswordStyleSetting,
                verifyCodeStyleSetting = verifyCodeStyleSetting
            )

            // All values travel as a single Bundle extra under BUNDLE_KEY, which onCreate reads
            // back with getBundleExtra.
            return Intent(context, LoginLibraryMainActivity::class.java).apply {
                putExtra(BUNDLE_KEY, loginLibraryMainActivityBundle)
            }
        }

        /**
         * Variant used when a login-success handler is present; the positional call below passes
         * thirteen arguments, which only the second saveBundle overload accepts, so the handler
         * ends up under IDEAL_LOGIN_SUCCESS_KEY.
         */
        private fun createIntent(
            context: Context,
            serverUrl: String?,
            loginAction: LoginAction?,
            redirectIntent: Intent?,
            loginResultListener: OnLoginResultListener? = null,
            registerResultListener: OnRegisterResultListener? = null,
            forgotPasswordResultListener: OnForgotPasswordResultListener? = null,
            loginStyleSetting: LoginStyleSetting? = LoginStyleSetting.Builder().build(),
            registerStyleSetting: RegisterStyleSetting? = RegisterStyleSetting.Builder().build(),
            forgotPasswordStyleSetting: ForgotPasswordStyleSetting? = ForgotPasswordStyleSetting.Builder().build(),
            verifyCodeStyleSetting: VerifyCodeStyleSetting? = VerifyCodeStyleSetting.Builder().build(),
            canBackPressed: Boolean = true,
            iDealLoginSuccess: IDealLoginSuccess
        ): Intent {
            val loginLibraryMainActivityBundle = Bundle()
            saveBundle(
                loginLibraryMainActivityBundle,
                serverUrl,
                loginAction,
                redirectIntent,
                loginResultListener,
                registerResultListener,
                forgotPasswordResultListener,
                loginStyleSetting,
                registerStyleSetting,
                forgotPasswordStyleSetting,
                verifyCodeStyleSetting,
                canBackPressed,
                iDealLoginSuccess
            )
            return Intent(context, LoginLibraryMainActivity::class.java).apply {
                putExtra(BUNDLE_KEY, loginLibraryMainActivityBundle)
            }
        }

        /**
         * Writes every setting except a success handler, so a later read of
         * IDEAL_LOGIN_SUCCESS_KEY yields null; the listener and style types must be Parcelable for
         * putParcelable to accept them.
         */
        private fun saveBundle(
            bundle: Bundle,
            serverUrl: String?,
            loginAction: LoginAction?,
            redirectIntent: Intent?,
            loginResultListener: OnLoginResultListener? = null,
            registerResultListener: OnRegisterResultListener? = null,
            forgotPasswordResultListener: OnForgotPasswordResultListener? = null,
            loginStyleSetting: LoginStyleSetting?,
            registerStyleSetting: RegisterStyleSetting?,
            forgotPasswordStyleSetting: ForgotPasswordStyleSetting?,
            verifyCodeStyleSetting: VerifyCodeStyleSetting?,
            canBackPressed: Boolean = true
        ) {
            // A null URL is stored as null, and initBundleValue then falls back to the release
            // default resource, because Bundle.getString returns its default for a null value as
            // well as a missing key.
            bundle.putString(SERVER_URL_KEY, serverUrl)
            // A null action is stored as DEFAULT's value, so ACTION_KEY always holds an int; for
            // example a null loginAction writes LoginAction.DEFAULT.value, which initBundleValue
            // maps back through fromInt.
            bundle.putInt(
                ACTION_KEY,
                loginAction?.value ?: LoginAction.DEFAULT.value
            )
            bundle.putParcelable(REDIRECT_INTENT_KEY, redirectIntent)
            bundle.putParcelable(LOGIN_STYLE_SETTING_KEY, loginStyleSetting)
            bundle.putParcelable(REGISTER_STYLE_SETTING_KEY, registerStyleSetting)
            bundle.putParcelable(FORGOTPASSWORD_STYLE_SETTING_KEY, forgotPasswordStyleSetting)
            bundle.putParcelable(LOGIN_RESULT_LISTENER_KEY, loginResultListener)
            bundle.putParcelable(REGISTER_RESULT_LISTENER_KEY, registerResultListener)
            bundle.putParcelable(
                FORGET_PASSWORD_RESULT_LISTENER_KEY,
                forgotPasswordResultListener
            )
            bundle.putParcelable(VERIFYCODE_STYLE_SETTING_KEY, verifyCodeStyleSetting)
            bundle.putBoolean(CAN_BACK_PRESSED_KEY, canBackPressed)
        }

        /**
         * Same keys as the overload above plus the success handler; the two must stay in step, or
         * a value written by one would not be found by initBundleValue.
         */
        private fun saveBundle(
            bundle: Bundle,
            serverUrl: String?,
            loginAction: LoginAction?,
            redirectIntent: Intent?,
            loginResultListener: OnLoginResultListener?,
            registerResultListener: OnRegisterResultListener?,
            forgotPasswordResultListener: OnForgotPasswordResultListener?,
            loginStyleSetting: LoginStyleSetting?,
            registerStyleSetting: RegisterStyleSetting?,
            forgotPasswordStyleSetting: ForgotPasswordStyleSetting?,
            verifyCodeStyleSetting: VerifyCodeStyleSetting?,
            canBackPressed: Boolean,
            iDealLoginSuccess: IDealLoginSuccess
        ) {
            bundle.putString(SERVER_URL_KEY, serverUrl)
            bundle.putInt(
                ACTION_KEY,
                loginAction?.value ?: LoginAction.DEFAULT.value
            )
            bundle.putParcelable(REDIRECT_INTENT_KEY, redirectIntent)
            bundle.putParcelable(LOGIN_STYLE_SETTING_KEY, loginStyleSetting)
            bundle.putParcelable(REGISTER_STYLE_SETTING_KEY, registerStyleSetting)
            bundle.putParcelable(FORGOTPASSWORD_STYLE_SETTING_KEY, forgotPasswordStyleSetting)
            bundle.putParcelable(LOGIN_RESULT_LISTENER_KEY, loginResultListener)
            bundle.putParcelable(REGISTER_RESULT_LISTENER_KEY, registerResultListener)
            bundle.putParcelable(
                FORGET_PASSWORD_RESULT_LISTENER_KEY,
                forgotPasswordResultListener
            )
            bundle.putParcelable(VERIFYCODE_STYLE_SETTING_KEY, verifyCodeStyleSetting)
            bundle.putBoolean(CAN_BACK_PRESSED_KEY, canBackPressed)
            bundle.putParcelable(IDEAL_LOGIN_SUCCESS_KEY, iDealLoginSuccess)
        }
    }

    /**
     * 讓外部接手 back 鍵的處理。
     */
    var iDealBackPressed: IDealBackPressed? = null


    /**
     * SMS consent receiver registered in onCreate; kept so onDestroy can unregister the same
     * instance.
     */
    private var receiver: SmsMessageConsentReceiver? = null
    override val activity: AppCompatActivity
        get() = this

    /**
     * Services registered through addService while the screen is active; cancelServices cancels
     * and empties it on every pause, and both accessors are synchronized on this activity.
     */
    override val serviceCollection: MutableList<GetServiceContract<*, *>> = ArrayList()
    /**
     * Built on first access, which happens inside initBundleValue during onCreate; this activity
     * fills every constructor slot, including the Facebook login provider, and the module's
     * managers then hold the restored listeners and redirect Intent.
     */
    val loginModule: LoginModule by lazy {
        LoginModule(
            this,
            this,
            this,
            fbLoginProvider = this
        )
    }

    /**
     * Start action chosen by the caller; onCreate and initView branch on it, and
     * setEmailRegistrySuccessBundle can switch it to AUTO_LOGIN at runtime.
     */
    var loginAction: LoginAction =
        LoginAction.DEFAULT
    /**
     * This and the other style settings are replaced in initBundleValue, falling back to builder
     * defaults when a key is missing or holds a different type.
     */
    var loginStyleSetting: LoginStyleSetting =
        LoginStyleSetting.Builder().build()
    var registerStyleSetting: RegisterStyleSetting =
        RegisterStyleSetting.Builder().build()
    var forgotPasswordStyleSetting: ForgotPasswordStyleSetting =
        ForgotPasswordStyleSetting.Builder().build()
    var verifyCodeStyleSetting: VerifyCodeStyleSetting =
        VerifyCodeStyleSetting.Builder().build()

    /**
     * When false, onBackPressed returns at once, and the toolbar home button does nothing either,
     * since onOptionsItemSelected routes through onBackPressed.
     */
    private var canBackPressed = true

    /**
     * Receives the SMS codes passed on from onActivityResult.
     */
    private val smsViewModel by viewModel<SmsViewModel>()

    /**
     * Injected device-token helper; its save runs on the IO dispatcher from onCreate.
     */
    private val deviceTokenGetter: IGetDeviceToken by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is applied first and the launch extras second, so where both hold a key the
        // launch Intent's value wins; setBackPressedFlag and setEmailRegistrySuccessBundle write
        // into those extras so their changes survive this ordering.
        initBundleValue(savedInstanceState)
        initBundleValue(intent.getBundleExtra(BUNDLE_KEY))
        // Registered before any fragment is shown and unregistered in onDestroy.
        receiver = SmsVerifyUtil.registerReceiver(this)
        // Runs off the main thread inside lifecycleScope, so it is cancelled if the activity is
        // destroyed first; the screen setup below does not wait for it.
        lifecycleScope.launch(context = Dispatchers.IO) {
            deviceTokenGetter.saveDeviceToken()
        }

        // AUTO_LOGIN defers initView until LoginModule invokes the callback, so no layout is set
        // before then; every other action builds the view at once.
        when (loginAction) {
            LoginAction.AUTO_LOGIN -> {
                loginModule.autoLogin {
                    initView()
                }
            }
            else -> {
                initView()
            }
        }
    }

    private fun initView() {
        // The layout must be set before any fragment transaction, since every transaction targets
        // fragment_container_constraintLayout inside it.
        setContentView(R.layout.activity_main_loginlibrary)
        setTitle(R.string.loginlibrary_empty_title_string)
        // The first-visit callback fires only when the blank login page is reached for the first
        // time and no account is stored; the flag is cleared right after, so the callback fires at
        // most once while the flag stays false.
        if (LoginLibrarySharedPreferenceManager.getInstance(applicationContext).isFirstInBlankLoginPage) {
            if (LoginLibrarySharedPreferenceManager.getInstance(applicationContext).userAccount.isEmpty()) {
                loginModule.loginManager.onLoginResultListener?.onFirstGoToBlankLoginPage()
            }
        }
        if (LoginLibrarySharedPreferenceManager.getInstance(applicationContext).isFirstInBlankLoginPage) {
            LoginLibrarySharedPreferenceManager.getInstance(applicationContext).isFirstInBlankLoginPage =
                false
        }
        // First use logs both home events, notifies the listener and clears any stored session,
        // then picks the first screen: TO_REGISTER_CELLPHONE opens the cellphone registry,
        // TO_LOGIN the login page, and any other action, AUTO_LOGIN included, the first-use page.
        if (LoginLibrarySharedPreferenceManager.getInstance(applicationContext).isFirstUseApp) {
            LoggerAdapter.logEvent(Home())
            LoggerAdapter.logEvent(HomeChinese())

            loginModule.loginManager.onLoginResultListener?.onFirstUseApp()
            // logOut runs after the listener is told, so the stored session is already cleared
            // when the first screen appears.
            logOut()

            when (loginAction) {
                LoginAction.TO_REGISTER_CELLPHONE -> showFragment(FragmentType.REGISTRY_CELLPHONE)
                LoginAction.TO_LOGIN -> showFragment(FragmentType.LOGIN)
                else -> showFragment(FragmentType.FIRST_USE)
            }
        } else {
            // On later launches only LOGOUT clears the session; every other action lands on the
            // login page.
            when (loginAction) {
                LoginAction.LOGOUT -> {
                    logOut()
                    // Resets the module's in-memory login type on top of the preferences cleared
                    // by logOut.
                    loginModule.loginManager.loginType = LoginType.DEFAULT
                    showFragment(FragmentType.LOGIN)
                }
                else -> showFragment(FragmentType.LOGIN)
            }
        }
    }

    /**
     * Rewrites the current state into outState with the launch bundle's keys; there are two
     * branches because only one saveBundle overload takes a success handler, and a null handler
     * simply leaves that key out.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        loginModule.iDealLoginSuccess?.let { it: IDealLoginSuccess ->
            saveBundle(
                bundle = outState,
                serverUrl = ServiceSetting.getInstance().serverUrl,
                loginAction = loginAction,
                redirectIntent = loginModule.redirectIntent,
                loginResultListener = loginModule.loginManager.onLoginResultListener,
                registerResultListener = loginModule.registerManager.onRegisterResultListener,
                forgotPasswordResultListener = loginModule.forgotPasswordManager.onForgotPasswordResultListener,
                loginStyleSetting = loginStyleSetting,
                registerStyleSetting = registerStyleSetting,
                forgotPasswordStyleSetting = forgotPasswordStyleSetting,
                verifyCodeStyleSetting = verifyCodeStyleSetting,
                canBackPressed = canBackPressed,
                iDealLoginSuccess = it
            )
        } ?: run {
            saveBundle(
                bundle = outState,
                serverUrl = ServiceSetting.getInstance().serverUrl,
                loginAction = loginAction,
                redirectIntent = loginModule.redirectIntent,
                loginResultListener = loginModule.loginManager.onLoginResultListener,
                registerResultListener = loginModule.registerManager.onRegisterResultListener,
                forgotPasswordResultListener = loginModule.forgotPasswordManager.onForgotPasswordResultListener,
                loginStyleSetting = loginStyleSetting,
                registerStyleSetting = registerStyleSetting,
                forgotPasswordStyleSetting = forgotPasswordStyleSetting,
                verifyCodeStyleSetting = verifyCodeStyleSetting,
                canBackPressed = canBackPressed
            )
        }
    }

    /**
     * 若外部的 IDealBackPressed 要自行處理 back 鍵，則交給它處理；
     * 否則在已無 back stack 的情況下詢問是否關閉 App。
     */
    override fun onBackPressed() {
        // With back disabled the press is swallowed before any handler or dialog runs.
        if (canBackPressed.not()) {
            return
        }
        var scopeOn = false
        // The external handler takes over by returning true from dealBackPressedSelf; when none is
        // set, scopeOn stays false and the default path below runs.
        iDealBackPressed?.run {
            scopeOn = dealBackPressedSelf()
        }

        if (scopeOn) {
            iDealBackPressed?.onBackPressed()
        } else {
            // Only on the last screen of the task's root activity does back ask before closing;
            // confirm finishes the activity, while cancel and dismiss leave it open.
            if (supportFragmentManager.backStackEntryCount == 0 && isTaskRoot) {
                CustomDialogFragment.newInstance(
                    EventCode.APPLICATION_CLOSE,
                    false,
                    ApiAction.DEFAULT,
                    object :
                        OnCustomDialogDismissListener {
                        override fun onConfirmClick(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction) {
                            finish()
                        }

                        override fun onCancelClick(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction) {
                        }

                        override fun onDismiss(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction) {
                        }
                    }
                ).show(supportFragmentManager, "Error_CustomDialog", true)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onPause() {
        // Cancelling before super.onPause empties the service list whenever the screen leaves the
        // foreground, so the list starts empty again after resuming.
        cancelServices()
        // Passing 0 for both animations turns off the transition animation here.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onDestroy() {
        // Guarded because receiver stays null if registration in onCreate returned null.
        receiver?.let {
            SmsVerifyUtil.unregisterReceiver(it, this)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up button follows the same rules as the hardware back key, including the
            // canBackPressed check.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * 從 bundle 還原使用者的登入設定。
     */
    private fun initBundleValue(bundle: Bundle?) {
        // A null bundle leaves every field untouched, which is the usual case for
        // savedInstanceState on a fresh start.
        if (bundle != null) {
            loginAction = LoginAction.fromInt(
                bundle.getInt(
                    ACTION_KEY,
                    LoginAction.DEFAULT.value
                )
            )

            // Written into the shared ServiceSetting singleton rather than a field; a missing or
            // null URL falls back to the release default resource.
            ServiceSetting.getInstance().setServerUrl(
                bundle.getString(
                    SERVER_URL_KEY,
                    getString(R.string.loginlibrary_server_release_default_url)
                )
            )

            // A missing or non-Intent value becomes an empty Intent, so redirectIntent is non-null
            // after this runs.
            loginModule.redirectIntent =
                bundle.getParcelable<Parcelable>(REDIRECT_INTENT_KEY) as? Intent ?: Intent()

            loginStyleSetting =
                bundle.getParcelable<Parcelable>(LOGIN_STYLE_SETTING_KEY) as? LoginStyleSetting
                    ?: LoginStyleSetting.Builder().build()

            registerStyleSetting =
                bundle.getParcelable<Parcelable>(REGISTER_STYLE_SETTING_KEY) as? RegisterStyleSetting
                    ?: RegisterStyleSetting.Builder().build()

            forgotPasswordStyleSetting =
                bundle.getParcelable<Parcelable>(FORGOTPASSWORD_STYLE_SETTING_KEY) as? ForgotPasswordStyleSetting
                    ?: ForgotPasswordStyleSetting.Builder().build()

            verifyCodeStyleSetting =
                bundle.getParcelable<Parcelable>(VERIFYCODE_STYLE_SETTING_KEY) as? VerifyCodeStyleSetting
                    ?: VerifyCodeStyleSetting.Builder().build()

            // Listeners have no default: a missing key sets them to null, which replaces any
            // listener that the earlier saved-state pass installed.
            loginModule.loginManager.onLoginResultListener =
                bundle.getParcelable<Parcelable>(LOGIN_RESULT_LISTENER_KEY) as? OnLoginResultListener

            loginModule.registerManager.onRegisterResultListener =
                bundle.getParcelable<Parcelable>(REGISTER_RESULT_LISTENER_KEY) as? OnRegisterResultListener

            loginModule.forgotPasswordManager.onForgotPasswordResultListener =
                bundle.getParcelable<Parcelable>(FORGET_PASSWORD_RESULT_LISTENER_KEY) as? OnForgotPasswordResultListener

            loginStyleSetting =
                bundle.getParcelable<Parcelable>(LOGIN_STYLE_SETTING_KEY) as? LoginStyleSetting
                    ?: LoginStyleSetting.Builder().build()
            // A bundle written by the overload without a handler has no such key, so this yields
            // null.
            loginModule.iDealLoginSuccess =
                bundle.getParcelable<Parcelable>(IDEAL_LOGIN_SUCCESS_KEY) as? IDealLoginSuccess
            // Defaults to true when the key is missing.
            canBackPressed = bundle.getBoolean(CAN_BACK_PRESSED_KEY, true)
        }
    }

    /**
     * Cancels each registered service, then empties the list, so each registration is cancelled
     * once.
     */
    @Synchronized
    override fun cancelServices() {
        for (item in serviceCollection) {
            item.cancelService()
        }
        serviceCollection.clear()
    }

    /**
     * Shares the monitor with cancelServices, so an add that arrives during a cancel waits until
     * the list is cleared and then stays registered.
     */
    @Synchronized
    override fun addService(service: GetServiceContract<*, *>) {
        serviceCollection.add(service)
    }

    override fun closeLoading() {
    }

    override fun startLoading() {
    }

    override fun showCustomDialog(
        code: EventCode,
        apiAction: ApiAction
    ) {
    }

    override fun startActivityIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Passes an incoming SMS intent, together with this activity, to SmsVerifyUtil.
     */
    override fun handleIntent(intent: Intent) {
        SmsVerifyUtil.handleSmsIntent(
            this,
            intent
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When SmsVerifyUtil calls the lambda with a code, the code is forwarded to SmsViewModel;
        // super still runs afterwards for every result.
        SmsVerifyUtil.onActivityResult(
            requestCode,
            resultCode,
            data
        ) { code ->
            smsViewModel.receiveSmsCode(code)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Updates the live flag and also the launch extras, because onCreate rereads those extras
     * after recreation and would otherwise restore the old value.
     */
    fun setBackPressedFlag(canDoIt: Boolean) {
        canBackPressed = canDoIt
        intent?.getBundleExtra(BUNDLE_KEY)?.apply {
            putBoolean(CAN_BACK_PRESSED_KEY, canDoIt)
        }
    }

    /**
     * 隱藏目前的 Fragment，並加入或顯示指定類型的 Fragment。
     */
    fun changeFragment(
        fromFragment: Fragment?,
        type: FragmentType,
        isNeedSetToBackStack: Boolean = true
    ) {
        // Hides the current fragment instead of removing it, so its state stays in memory and Back
        // brings it back when the transaction is on the back stack.
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fromFragment?.let {
            fragmentTransaction.hide(it)
        }

        // A fragment already tagged with type.tag is shown again instead of adding a second
        // instance; otherwise type.fragment is added under that tag.
        val replaceFragment = fragmentManager.findFragmentByTag(type.tag)
        if (replaceFragment == null) {
            fragmentTransaction.add(
                R.id.fragment_container_constraintLayout,
                type.fragment,
                type.tag
            )
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        } else {
            fragmentTransaction.show(replaceFragment)
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        }
    }

    /**
     * 隱藏目前的 Fragment，並加入或顯示指定的 Fragment。
     *
     * @param isNeedSetToBackStack 是否要將此transaction放進
     * backStack裡，還是要直接 commit。
     */
    fun changeFragment(
        fromFragment: Fragment?,
        targetFragment: Fragment,
        enumTag: String,
        isNeedSetToBackStack: Boolean = true
    ) {
        // Same flow as the FragmentType overload, with the caller supplying both the instance and
        // the tag.
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fromFragment?.let {
            fragmentTransaction.hide(it)
        }

        val replaceFragment = fragmentManager.findFragmentByTag(enumTag)
        if (replaceFragment == null) {
            fragmentTransaction.add(
                R.id.fragment_container_constraintLayout,
                targetFragment,
                enumTag
            )
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        } else {
            // The tag lookup chooses between add and show, and in the show branch targetFragment
            // itself is shown.
            fragmentTransaction.show(targetFragment)
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        }
    }

    /**
     * 清空 back stack 後顯示指定類型的 Fragment。
     */
    fun showFragment(type: FragmentType) {
        val fragmentManager = supportFragmentManager
        // Returns early once state is saved, because popBackStack throws in that state and the
        // commit would not be allowed.
        if (fragmentManager.isStateSaved) return

        // Queues one pop per entry, for example three pops for three entries; they run before the
        // transaction committed below, leaving an empty back stack.
        val entryCount = fragmentManager.backStackEntryCount
        for (index in 0 until entryCount) {
            fragmentManager.popBackStack()
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
        // An existing fragment with this tag is only shown, not moved or replaced; a missing one
        // replaces the container's contents, and neither path goes on the back stack.
        val loginFragment = fragmentManager.findFragmentByTag(type.tag)
        if (loginFragment == null) {
            fragmentTransaction.replace(
                R.id.fragment_container_constraintLayout,
                type.fragment,
                type.tag
            )
            setTransactionToBackStackAndCommit(fragmentTransaction, false)
        } else {
            fragmentTransaction.show(loginFragment)
            setTransactionToBackStackAndCommit(fragmentTransaction, false)
        }
    }

    /**
     * 清空 back stack 後以指定的 Fragment 取代目前內容。
     */
    fun showFragment(targetFragment: Fragment, enumTag: String) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.isStateSaved) return

        val entryCount = fragmentManager.backStackEntryCount
        for (index in 0 until entryCount) {
            fragmentManager.popBackStack()
        }

        val fragmentTransaction = fragmentManager.beginTransaction()

        // Always replaces the container with targetFragment, even when a fragment with this tag
        // already exists.
        fragmentTransaction.replace(
            R.id.fragment_container_constraintLayout,
            targetFragment,
            enumTag
        )

        setTransactionToBackStackAndCommit(
            transaction = fragmentTransaction,
            isNeedSetToBackStack = false
        )
    }

    /**
     * 退回上一層 back stack 後，以指定類型的 Fragment 取代，
     * 若該 Fragment 已存在則沿用。
     */
    fun replaceFragment(type: FragmentType, isNeedSetToBackStack: Boolean = true) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.isStateSaved) return

        // Pops only the top entry, so the new screen takes its place: with back stack [A, B],
        // popping gives [A], and replacing with C on the back stack gives [A, C].
        fragmentManager.popBackStack()

        val fragmentTransaction = fragmentManager.beginTransaction()
        // An existing tagged instance is reused as the replacement, keeping its state; otherwise
        // type.fragment supplies a new one.
        val temp = fragmentManager.findFragmentByTag(type.tag)
        if (temp == null) {
            fragmentTransaction.replace(
                R.id.fragment_container_constraintLayout,
                type.fragment,
                type.tag
            )
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        } else {
            fragmentTransaction.replace(
                R.id.fragment_container_constraintLayout,
                temp,
                type.tag
            )
            setTransactionToBackStackAndCommit(
                transaction = fragmentTransaction,
                isNeedSetToBackStack = isNeedSetToBackStack
            )
        }
    }

    /**
     * 退回上一層 back stack 後，以指定的 Fragment 取代。
     */
    fun replaceFragment(
        targetFragment: Fragment,
        enumTag: String,
        isNeedSetToBackStack: Boolean = true
    ) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.isStateSaved) return

        // Same pop-then-replace as the FragmentType overload, except that targetFragment always
        // replaces, with no reuse by tag.
        fragmentManager.popBackStack()

        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.replace(
            R.id.fragment_container_constraintLayout,
            targetFragment,
            enumTag
        )

        setTransactionToBackStackAndCommit(
            transaction = fragmentTransaction,
            isNeedSetToBackStack = isNeedSetToBackStack
        )
    }

    private fun setTransactionToBackStackAndCommit(
        transaction: FragmentTransaction,
        isNeedSetToBackStack: Boolean = true,
        name: String? = null
    ) {
        // The back-stack entry is recorded before the state check; when state is already saved,
        // the method returns without committing and the transaction has no effect.
        if (isNeedSetToBackStack) {
            transaction.addToBackStack(name)
        }
        if (supportFragmentManager.isStateSaved) return
        transaction.commit()
    }

    private fun logOut() {
        // Clears the stored session: empty GUID and token, member key -1, and both login types
        // reset; the stored account and password are left as they are.
        val preferenceManager = LoginLibrarySharedPreferenceManager.getInstance(applicationContext)
        preferenceManager.memberGuid = ""
        preferenceManager.memberPk = -1
        preferenceManager.authToken = ""
        preferenceManager.nowLoginType = LoginType.DEFAULT
        preferenceManager.latestLoginType = LoginType.DEFAULT
    }

    /**
     * 存入註冊成功的資料，並改為自動登入。
     */
    fun setEmailRegistrySuccessBundle(bundle: Bundle) {
        // Uses the activity's own launch Intent and attaches the registration result under a fixed
        // key.
        val redirectIntent: Intent? = intent
        redirectIntent?.putExtra(
            "register_success_bundle_key",
            bundle
        )

        // ACTION_KEY is written into the nested BUNDLE_KEY bundle, which initBundleValue reads, so
        // the action survives recreation along with the in-memory loginAction set next.
        intent?.getBundleExtra(BUNDLE_KEY)?.putInt(
            ACTION_KEY,
            LoginAction.AUTO_LOGIN.value
        )
        loginAction = LoginAction.AUTO_LOGIN
    }

    /**
     * Fluent builder for the launch Intent; fields start at defaults, BackportSupport then
     * overrides the server URL and start action, and setters called later override those in turn,
     * with build handing everything to createIntent.
     */
    class IntentBuilder {
        private val context: Context
        private val redirectIntent: Intent
        private var serverUrl: String
        private var loginAction: LoginAction
        private var loginStyleSetting: LoginStyleSetting
        private var registerStyleSetting: RegisterStyleSetting
        private var forgotPasswordStyleSetting: ForgotPasswordStyleSetting
        private var verifyCodeStyleSetting: VerifyCodeStyleSetting
        private var loginResultListener: OnLoginResultListener? = null
        private var registerResultListener: OnRegisterResultListener? = null
        private var forgotPasswordResultListener: OnForgotPasswordResultListener? =
            null
        private var iDealLoginSuccess: IDealLoginSuccess? = null

        /**
         * @param context  : To get apiUrl resource.
         * @param redirectIntent  : To go Activity which you want to go after login success.
         */
        constructor(context: Context, redirectIntent: Intent, backportSupport: BackportSupport) {
            this.context = context
            this.redirectIntent = redirectIntent

            // These defaults are provisional: setBackportSupport runs last in the constructor and
            // replaces serverUrl and loginAction.
            this.serverUrl = context.getString(R.string.loginlibrary_server_release_default_url)
            this.loginAction =
                LoginAction.DEFAULT
            this.loginStyleSetting =
                LoginStyleSetting.Builder().build()
            this.registerStyleSetting =
                RegisterStyleSetting.Builder().build()
            this.forgotPasswordStyleSetting =
                ForgotPasswordStyleSetting.Builder().build()
            this.verifyCodeStyleSetting =
                VerifyCodeStyleSetting.Builder().build()

            // Also writes credentials into ServiceSetting and shared preferences now, before build
            // is ever called.
            setBackportSupport(backportSupport = backportSupport)
        }

        constructor(
            context: Context,
            backportSupport: BackportSupport,
            dealLoginSuccess: IDealLoginSuccess
        ) {
            this.context = context
            // This form has no redirect target, so an empty Intent is stored and the handler below
            // is kept for build.
            this.redirectIntent = Intent()

            this.serverUrl = context.getString(R.string.loginlibrary_server_release_default_url)
            this.loginAction =
                LoginAction.DEFAULT
            this.loginStyleSetting =
                LoginStyleSetting.Builder().build()
            this.registerStyleSetting =
                RegisterStyleSetting.Builder().build()
            this.forgotPasswordStyleSetting =
                ForgotPasswordStyleSetting.Builder().build()
            this.verifyCodeStyleSetting =
                VerifyCodeStyleSetting.Builder().build()

            // A non-null handler makes build choose the createIntent overload that stores it.
            this.iDealLoginSuccess = dealLoginSuccess

            setBackportSupport(backportSupport = backportSupport)
        }

        /**
         * Overrides the URL taken from BackportSupport; ServiceSetting receives it only when the
         * activity reads it back in initBundleValue.
         */
        fun setServerUrl(url: String): IntentBuilder {
            this.serverUrl = url
            return this
        }

        fun setLoginStyleSetting(loginStyleSetting: LoginStyleSetting): IntentBuilder {
            this.loginStyleSetting = loginStyleSetting
            return this
        }

        fun setRegisterStyleSetting(registerStyleSetting: RegisterStyleSetting): IntentBuilder {
            this.registerStyleSetting = registerStyleSetting
            return this
        }

        fun setForgotPasswordStyleSetting(forgotPasswordStyleSetting: ForgotPasswordStyleSetting): IntentBuilder {
            this.forgotPasswordStyleSetting =
                forgotPasswordStyleSetting
            return this
        }

        fun setVerifyCodeStyleSetting(verifyCodeStyleSetting: VerifyCodeStyleSetting): IntentBuilder {
            this.verifyCodeStyleSetting = verifyCodeStyleSetting
            return this
        }

        /**
         * If you don't want to do any thing, you don't have to assign
         */
        fun setLoginResultListener(loginResultListener: OnLoginResultListener): IntentBuilder {
            this.loginResultListener = loginResultListener
            return this
        }

        /**
         * If you don't want to do any thing, you don't have to assign
         */
        fun setRegisterResultListener(registerResultListener: OnRegisterResultListener): IntentBuilder {
            this.registerResultListener = registerResultListener
            return this
        }

        /**
         * If you don't want to do any thing, you don't have to assign
         */
        fun setForgotPasswordResultListener(forgotPasswordResultListener: OnForgotPasswordResultListener): IntentBuilder {
            this.forgotPasswordResultListener = forgotPasswordResultListener
            return this
        }

        /**
         * 已於 20190614 放棄
         *
         * @param loginType LoginType
         * @return IntentBuilder
         */
        @Deprecated("已於 20190614 放棄")
        fun setLoginType(loginType: LoginType): IntentBuilder {
            // The login type is translated into an action through mapTypeToAction.
            this.loginAction = mapTypeToAction(type = loginType)
            return this
        }

        /**
         * Replaces the AUTO_LOGIN or LOGOUT chosen by BackportSupport.
         */
        fun setLoginAction(action: LoginAction): IntentBuilder {
            this.loginAction = action
            return this
        }

        /**
         * Auto and stored login types map to AUTO_LOGIN, the Facebook types to FB_NORMAL_LOGIN,
         * and the two register targets and LOGOUT to their matching actions; for example
         * FACEBOOK_REGISTER gives FB_NORMAL_LOGIN, and any type not listed gives DEFAULT.
         */
        private fun mapTypeToAction(type: LoginType): LoginAction {
            return when (type) {
                LoginType.AUTO,
                LoginType.EMAIL,
                LoginType.CELLPHONE,
                LoginType.AUTO_EMAIL,
                LoginType.AUTO_FACEBOOK,
                LoginType.AUTO_CELLPHONE -> {
                    LoginAction.AUTO_LOGIN
                }
                LoginType.FACEBOOK_REGISTER,
                LoginType.FACEBOOK_LOGIN -> {
                    LoginAction.FB_NORMAL_LOGIN
                }
                LoginType.TO_REGISTER_CELLPHONE -> {
                    LoginAction.TO_REGISTER_CELLPHONE
                }
                LoginType.TO_REGISTER_EMAIL -> {
                    LoginAction.TO_REGISTER_EMAIL
                }
                LoginType.LOGOUT -> {
                    LoginAction.LOGOUT
                }
                else -> {
                    LoginAction.DEFAULT
                }
            }
        }

        private fun setBackportSupport(backportSupport: BackportSupport) {
            // A null URL falls back to the release default resource, and the result is pushed into
            // ServiceSetting below.
            this.serverUrl = backportSupport.serverUrl
                ?: context.getString(R.string.loginlibrary_server_release_default_url)
            // A null token or GUID is written as an empty string; appId is passed through as
            // given.
            ServiceSetting.getInstance()
                .setAuthToken(backportSupport.authToken ?: "")
                .setGuid(backportSupport.guid ?: "")
                .setAppId(backportSupport.appId)
                .setServerUrl(serverUrl)

            // Stored at once in preferences, so these values persist even if the built Intent is
            // never launched.
            LoginLibrarySharedPreferenceManager.getInstance(context).apply {
                authToken = backportSupport.authToken ?: ""
                memberGuid = backportSupport.guid ?: ""
                userAccount = backportSupport.account ?: ""
                notificationToken = backportSupport.pushToken ?: ""
                // A null or empty password leaves any previously stored password in place.
                if (!backportSupport.password.isNullOrEmpty()) {
                    userPassword = backportSupport.password
                }
            }

            // Both GUID and token must be non-empty for AUTO_LOGIN; for example a GUID with a null
            // token yields LOGOUT, which initView turns into a session clear and the login page.
            this.loginAction = if (backportSupport.guid.isNullOrEmpty().not() &&
                backportSupport.authToken.isNullOrEmpty().not()
            ) {
                LoginAction.AUTO_LOGIN
            } else {
                LoginAction.LOGOUT
            }
        }

        /**
         * 讓接app 決定如何處理登入成功。
         */
        fun setDealLoginSuccess(iDealLoginSuccess: IDealLoginSuccess): IntentBuilder {
            this.iDealLoginSuccess = iDealLoginSuccess
            return this
        }

        /**
         * Both paths start with canBackPressed true; the handler decides which createIntent
         * overload runs, and without one IDEAL_LOGIN_SUCCESS_KEY is never written.
         */
        fun build(): Intent {
            return iDealLoginSuccess?.let { it: IDealLoginSuccess ->
                LoginLibraryMainActivity.createIntent(
                    context = context,
                    serverUrl = serverUrl,
                    loginAction = loginAction,
                    redirectIntent = redirectIntent,
                    iDealLoginSuccess = it,
                    loginResultListener = loginResultListener,
                    registerResultListener = registerResultListener,
                    forgotPasswordResultListener = forgotPasswordResultListener,
                    loginStyleSetting = loginStyleSetting,
                    registerStyleSetting = registerStyleSetting,
                    forgotPasswordStyleSetting = forgotPasswordStyleSetting,
                    verifyCodeStyleSetting = verifyCodeStyleSetting,
                    canBackPressed = true
                )
            } ?: run {
                LoginLibraryMainActivity.createIntent(
                    context = context,
                    serverUrl = serverUrl,
                    loginAction = loginAction,
                    redirectIntent = redirectIntent,
                    loginResultListener = loginResultListener,
                    registerResultListener = registerResultListener,
                    forgotPasswordResultListener = forgotPasswordResultListener,
                    loginStyleSetting = loginStyleSetting,
                    registerStyleSetting = registerStyleSetting,
                    forgotPasswordStyleSetting = forgotPasswordStyleSetting,
                    verifyCodeStyleSetting = verifyCodeStyleSetting
                )
            }
        }

        /**
         * Values handed over by the hosting app: a null password is skipped, a null server URL
         * becomes the release default, and any other null becomes an empty string in
         * setBackportSupport.
         */
        class BackportSupport(
            val appId: Int,
            val serverUrl: String?,
            val guid: String?,
            val authToken: String?,
            val account: String?,
            val password: String?,
            val pushToken: String?
        )
    }
}
