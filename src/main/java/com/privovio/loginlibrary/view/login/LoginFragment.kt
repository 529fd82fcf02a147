/*
 * The login page. It prefills the account, password and remember box from preferences and checks
 * both fields before sending. It chooses cellphone or email login from the account's shape.
 * Register and forgot-password use changeFragment, which keeps this page hidden underneath; the
 * base class gives it the responder back when it shows again. Facebook login goes straight to the
 * module.
 */
package com.privovio.loginlibrary.view.login

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.variable.loginlibraryenum.FragmentType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.util.Tools
import com.privovio.loginlibrary.view.base.BaseLoginFragment

/**
 * The login page: an email or a cellphone number with its password (remembered when asked),
 * Facebook, and the ways to register or reset the password.
 */
class LoginFragment : BaseLoginFragment(R.layout.fragment_login_loginlibrary) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(requireContext())
        val account = view.find<EditText>(R.id.login_account_editText)
        val password = view.find<EditText>(R.id.login_password_editText)
        val remember = view.find<CheckBox>(R.id.login_rememberPassword_checkBox)
        // Prefilled from preferences; RegistryEmailFragment writes a newly registered account
        // there before showing this page.
        account.setText(preferences.userAccount)
        password.setText(preferences.userPassword)
        remember.isChecked = preferences.isNeedRememberPassword
        applyStyle(view)

        view.find<View>(R.id.login_login_button).setOnClickListener {
            // Both fields are checked before the null test, so both can show their errors at once.
            val accountText = account.checked { Tools.isEmail(it) || Tools.isPhone(it) }
            // Only non-empty: the registration password rule is not applied at login.
            val passwordText = password.checked { it.isNotEmpty() }
            if (accountText == null || passwordText == null) return@setOnClickListener
            // Saved only once both fields pass, before the login call.
            preferences.isNeedRememberPassword = remember.isChecked
            if (Tools.isPhone(accountText)) {
                // No country code is sent with a login.
                loginModule.cellphoneLogin(accountText, passwordText)
            } else {
                loginModule.login(accountText, passwordText)
            }
        }
        view.find<View>(R.id.login_facebook_button).setOnClickListener { loginModule.fbLogin() }
        view.find<View>(R.id.login_registry_textView).setOnClickListener {
            loginModule.loginManager.onLoginResultListener?.onNewGoToRegistryPage()
            // The page stays hidden under the registration page, and
            // BaseLoginFragment.onHiddenChanged gives it the responder again when it reappears.
            mainActivity.changeFragment(this, FragmentType.REGISTRY_EMAIL)
        }
        view.find<View>(R.id.login_forgotPassword_textView).setOnClickListener {
            loginModule.loginManager.onLoginResultListener?.onGoToForgotPassword()
            // Hidden in the same way as for registration.
            mainActivity.changeFragment(this, FragmentType.FORGOT_PASSWORD)
        }
    }

    private fun applyStyle(view: View) {
        val style = mainActivity.loginStyleSetting
        // A resource id of 0 leaves the layout's background.
        if (style.backgroundImgResId != 0) view.setBackgroundResource(style.backgroundImgResId)
        colorOf(style.registryTextColor) { view.find<TextView>(R.id.login_registry_textView).setTextColor(it) }
        colorOf(style.forgotPasswordTextColor) { view.find<TextView>(R.id.login_forgotPassword_textView).setTextColor(it) }
        // A CheckBox is a TextView, so the lookup holds.
        colorOf(style.rememberTextColor) { view.find<TextView>(R.id.login_rememberPassword_checkBox).setTextColor(it) }
        colorOf(style.loginRequestButtonStyle.enableBackgroundColor) { view.find<View>(R.id.login_login_button).setBackgroundColor(it) }
    }
}
