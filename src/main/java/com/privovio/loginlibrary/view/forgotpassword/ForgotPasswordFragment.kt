/*
 * Sends a password reset by email or SMS, depending on the chosen tab. The tab buttons set
 * byCellphone and show or hide the country-code field. The send button checks the account against
 * the current tab's rule, shows loading and calls the forgot-password manager. Success and failure
 * both land in onResult, which ends loading and shows a dialog whose text comes from the returned
 * code.
 */
package com.privovio.loginlibrary.view.forgotpassword

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.util.Tools
import com.privovio.loginlibrary.view.base.BaseLoginFragment

/**
 * Forgot password: a reset mail to the email, or a reset SMS to the cellphone (tab chosen
 * above); the member is told what was sent or what went wrong.
 */
class ForgotPasswordFragment : BaseLoginFragment(R.layout.fragment_forgot_password_loginlibrary) {
    /**
     * False at start, so the email rules apply until the cellphone tab is pressed; the
     * country-code field's first visibility comes from the layout.
     */
    private var byCellphone = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = mainActivity.forgotPasswordStyleSetting
        colorOf(style.backgroundColor) { view.setBackgroundColor(it) }
        colorOf(style.nextStepButtonStyle.enableBackgroundColor) { view.find<View>(R.id.forgot_send_button).setBackgroundColor(it) }
        val account = view.find<EditText>(R.id.forgot_account_editText)
        val countryCode = view.find<EditText>(R.id.forgot_countryCode_editText)
        view.find<View>(R.id.forgot_emailTab_button).setOnClickListener {
            byCellphone = false
            countryCode.visibility = View.GONE
        }
        view.find<View>(R.id.forgot_cellphoneTab_button).setOnClickListener {
            byCellphone = true
            countryCode.visibility = View.VISIBLE
        }
        view.find<View>(R.id.forgot_send_button).setOnClickListener {
            val manager = loginModule.forgotPasswordManager
            // Checked against the current tab's rule: an address fails on the cellphone tab and
            // bare digits fail on the email tab. On failure the field shows the error and no
            // request is sent.
            val text = account.checked { if (byCellphone) Tools.isPhone(it) else Tools.isEmail(it) } ?: return@setOnClickListener
            startLoading()
            if (byCellphone) {
                // The country code is trimmed and loses a leading '+', so " +44 " becomes "44";
                // its format is not checked.
                manager.sendCellPhoneRequest(text, countryCode.text.toString().trim().trimStart('+'), requireContext(), mainActivity, ::onResult, ::onResult)
            } else {
                manager.sendEmailRequest(text, requireContext(), mainActivity, ::onResult, ::onResult)
            }
        }
    }

    /**
     * Shared by success and failure, since the dialog text tells them apart.
     * GET_FORGOTPASSWORD_CELLPHONE_LINK, for example, shows the SMS-sent message.
     */
    private fun onResult(code: EventCode) {
        closeLoading()
        showCustomDialog(code, ApiAction.DEFAULT)
    }
}
