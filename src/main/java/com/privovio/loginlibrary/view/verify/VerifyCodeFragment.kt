/*
 * Confirms the SMS verify code for a cellphone registration. The country code, number and password
 * come from the arguments written by newInstance. A code read from the SMS arrives through the
 * activity-shared SmsViewModel and fills the field. Confirm runs a chain under one loading
 * indicator: the code is checked, then the registry request is sent, then a cellphone login. Any
 * failure in the chain ends loading and shows the code's dialog.
 */
package com.privovio.loginlibrary.view.verify

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneCheckVerifyCodeService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.view.base.BaseLoginFragment
import com.privovio.loginlibrary.view.visitbind.base.SmsViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The verify code sent to the cellphone being registered: once it checks out the member is
 * registered and logged in with that cellphone. A code read from the SMS fills the field.
 */
class VerifyCodeFragment : BaseLoginFragment(R.layout.fragment_verify_code_loginlibrary) {
    /**
     * Scoped to the activity, so a code posted from outside this page reaches it.
     */
    private val smsViewModel: SmsViewModel by sharedViewModel()

    /**
     * The country code as typed on the registration page, possibly with '+'; the !! getters throw
     * unless the page came from newInstance.
     */
    private val countryCode get() = requireArguments().getString(ARG_COUNTRY_CODE)!!
    private val cellphone get() = requireArguments().getString(ARG_CELLPHONE)!!
    private val password get() = requireArguments().getString(ARG_PASSWORD)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = mainActivity.verifyCodeStyleSetting
        colorOf(style.backgroundColor) { view.setBackgroundColor(it) }
        val number = view.find<TextView>(R.id.verify_cellphone_textView)
        // Shown as typed, e.g. "+44 7700900123".
        number.text = "$countryCode $cellphone"
        colorOf(style.cellphoneTextColor) { number.setTextColor(it) }
        val codeField = view.find<EditText>(R.id.verify_code_editText)
        // Bound to the view's lifecycle, so updates stop when the view is destroyed and the field
        // is overwritten each time a code arrives.
        smsViewModel.smsCode.observe(viewLifecycleOwner) { codeField.setText(it) }
        view.find<View>(R.id.verify_resend_button).setOnClickListener { resend() }
        view.find<View>(R.id.verify_confirm_button).setOnClickListener {
            // Only emptiness is checked; a blank field shows the generic format error.
            val code = codeField.checked { it.isNotEmpty() } ?: return@setOnClickListener
            startLoading()
            val param = CellphoneCheckVerifyCodeService.Param(countryCode.trimStart('+'), cellphone, code)
            // Loading stays on through the check and into register(), and only the registry
            // success or onError closes it.
            loginModule.verifyManager.sendNewCheckVerifyCodeRequest(requireContext(), mainActivity, param, { register() }, ::onError)
        }
    }

    private fun resend() {
        // A resend shows no loading, and success has no callback; only a failure is shown, through
        // onError.
        loginModule.verifyManager.sendNewGetVerifyCodeRequest(countryCode.trimStart('+'), cellphone, mainActivity, mainActivity, null, ::onError)
    }

    private fun register() {
        loginModule.registerManager.sendCellphoneRegistryRequest(countryCode, cellphone, password, requireContext(), mainActivity, {
            closeLoading()
            // Logs in with the number and password only, as LoginFragment does for cellphones.
            loginModule.cellphoneLogin(cellphone, password)
        }, ::onError)
    }

    /**
     * Shared by check, registry and resend failures.
     */
    private fun onError(code: com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode) {
        closeLoading()
        showCustomDialog(code, ApiAction.DEFAULT)
    }

    companion object {
        /**
         * Public so the registration page can add this page under a tag of its own.
         */
        const val TAG = "LoginLibrary_VerifyCode"
        private const val ARG_COUNTRY_CODE = "argument_country_code_key"
        private const val ARG_CELLPHONE = "argument_cellphone"
        private const val ARG_PASSWORD = "argument_password"

        /**
         * Arguments go into the bundle so the getters above can read them back whenever they are
         * needed.
         */
        fun newInstance(countryCode: String, cellphone: String, password: String) = VerifyCodeFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_COUNTRY_CODE, countryCode)
                putString(ARG_CELLPHONE, cellphone)
                putString(ARG_PASSWORD, password)
            }
        }
    }
}
