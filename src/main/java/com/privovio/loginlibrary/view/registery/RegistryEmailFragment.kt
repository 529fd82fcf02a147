/*
 * Email registration. The form is checked through the register manager, and every failing field
 * shows its error at once. A valid form is sent under loading. On success the account is saved to
 * preferences, the success dialog is shown and a new login page is put up; on failure only the
 * dialog is shown.
 */
package com.privovio.loginlibrary.view.registery

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.FragmentType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.BaseLoginFragment

/**
 * Registration by email: on success the member is told to open the mail, and the login page
 * opens with the new account filled in.
 */
class RegistryEmailFragment : BaseLoginFragment(R.layout.fragment_registry_email_loginlibrary) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = mainActivity.registerStyleSetting
        colorOf(style.backgroundColor) { view.setBackgroundColor(it) }
        colorOf(style.registerButtonStyle.enableBackgroundColor) { view.find<View>(R.id.registry_register_button).setBackgroundColor(it) }
        val account = view.find<EditText>(R.id.registry_account_editText)
        val password = view.find<EditText>(R.id.registry_password_editText)
        val passwordAgain = view.find<EditText>(R.id.registry_passwordAgain_editText)
        view.find<View>(R.id.registry_facebook_button).setOnClickListener { loginModule.fbLogin() }
        view.find<View>(R.id.registry_register_button).setOnClickListener {
            // Trimmed, while the password below is not, so spaces in a password count.
            val accountText = account.text.toString().trim()
            val passwordText = password.text.toString()
            val check = loginModule.registerManager.checkEmailInput(accountText, passwordText, passwordAgain.text.toString())
            if (!check.accountFormatIsCorrect) account.error = getString(R.string.loginlibrary_wrong_format)
            if (!check.passwordFormatIsCorrect) password.error = getString(R.string.loginlibrary_password_rule)
            if (!check.passwordIsEquals) passwordAgain.error = getString(R.string.loginlibrary_password_not_equal)
            // The request goes out only when all three checks pass; the errors above are already
            // on their fields.
            if (!check.accountFormatIsCorrect || !check.passwordFormatIsCorrect || !check.passwordIsEquals) return@setOnClickListener
            startLoading()
            loginModule.registerManager.sendEmailRegistryRequest(accountText, passwordText, requireContext(), mainActivity, {
                closeLoading()
                // Saved so the login page, which reads userAccount when its view is built, opens
                // with the new account filled in.
                LoginLibrarySharedPreferenceManager.getInstance(requireContext()).userAccount = accountText
                // The text comes from the returned code; REGISTRY_EMAIL_SUCCESS shows the
                // open-your-mail message.
                showCustomDialog(it, ApiAction.DEFAULT)
                // A new login page replaces what the back-stack pops leave (the first-use page when
                // the login page was itself on the stack), not the old one they remove.
                mainActivity.showFragment(FragmentType.LOGIN.fragment, FragmentType.LOGIN.tag)
            }, {
                closeLoading()
                // The form stays as filled, so the member can correct it and press again.
                showCustomDialog(it, ApiAction.DEFAULT)
            })
        }
    }
}
