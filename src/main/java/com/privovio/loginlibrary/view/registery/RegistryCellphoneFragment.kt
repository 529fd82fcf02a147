/*
 * Cellphone registration. The form is checked through the register manager, and every failing
 * field shows its error at once. Only a fully valid form marks the register type as cellphone and
 * requests an SMS verify code. When the code is sent, the verify page opens over this page
 * carrying the country code, number and password; a failed send shows the code's dialog.
 */
package com.privovio.loginlibrary.view.registery

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.RegisterType
import com.privovio.loginlibrary.view.base.BaseLoginFragment
import com.privovio.loginlibrary.view.verify.VerifyCodeFragment

/**
 * Registration by cellphone: the form is checked, a verify code is sent by SMS, and the
 * verify-code page finishes the registration.
 */
class RegistryCellphoneFragment : BaseLoginFragment(R.layout.fragment_registry_cellphone_loginlibrary) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = mainActivity.registerStyleSetting
        colorOf(style.backgroundColor) { view.setBackgroundColor(it) }
        colorOf(style.registerButtonStyle.enableBackgroundColor) { view.find<View>(R.id.registry_register_button).setBackgroundColor(it) }
        val countryCode = view.find<EditText>(R.id.registry_countryCode_editText)
        val cellphone = view.find<EditText>(R.id.registry_account_editText)
        val password = view.find<EditText>(R.id.registry_password_editText)
        val passwordAgain = view.find<EditText>(R.id.registry_passwordAgain_editText)
        view.find<View>(R.id.registry_facebook_button).setOnClickListener { loginModule.fbLogin() }
        view.find<View>(R.id.registry_register_button).setOnClickListener {
            // Kept as typed, '+' included, for the verify page; the request below strips the '+'.
            val code = countryCode.text.toString().trim()
            val number = cellphone.text.toString().trim()
            // Not trimmed, unlike the number, so spaces count as part of the password.
            val passwordText = password.text.toString()
            val check = loginModule.registerManager.checkCellphoneInput(number, passwordText, passwordAgain.text.toString())
            // All three checks set their errors before the single return below, so the member sees
            // every problem in one press.
            if (!check.accountFormatIsCorrect) cellphone.error = getString(R.string.loginlibrary_wrong_format)
            if (!check.passwordFormatIsCorrect) password.error = getString(R.string.loginlibrary_password_rule)
            if (!check.passwordIsEquals) passwordAgain.error = getString(R.string.loginlibrary_password_not_equal)
            if (!check.accountFormatIsCorrect || !check.passwordFormatIsCorrect || !check.passwordIsEquals) return@setOnClickListener
            // Recorded on the shared register manager before the code is requested.
            loginModule.registerManager.registerType = RegisterType.CELLPHONE
            startLoading()
            // mainActivity is passed for two parameters. The first lambda runs when the code was
            // sent; the second gets the failing EventCode.
            loginModule.verifyManager.sendNewGetVerifyCodeRequest(code.trimStart('+'), number, mainActivity, mainActivity, {
                closeLoading()
                // The password travels in the verify page's arguments and is used there for the
                // registration call.
                val verify = VerifyCodeFragment.newInstance(code, number, passwordText)
                // Added by changeFragment with the verify page's own TAG, since FragmentType has
                // no entry for it.
                mainActivity.changeFragment(this, verify, VerifyCodeFragment.TAG)
            }, {
                closeLoading()
                showCustomDialog(it, ApiAction.DEFAULT)
            })
        }
    }
}
