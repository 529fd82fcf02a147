/*
 * Entry page on a fresh install, offering guest entry, login and registration. It styles itself
 * from the activity's loginStyleSetting, tells the optional login result listener which way the
 * member went, and asks the activity to replace it with the chosen page. Guest entry reuses a
 * guest account kept in preferences. When none is kept, it first fetches a cloud message token and
 * hands it to the module's one-argument anonymousLogin.
 */
package com.privovio.loginlibrary.view.firstuse

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
import com.privovio.loginlibrary.module.variable.loginlibraryenum.FragmentType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.BaseLoginFragment
import org.koin.android.ext.android.inject

/**
 * The first page on a new install: enter as a guest, go to log in, or go to register.
 */
class FirstUseFragment : BaseLoginFragment(R.layout.fragment_first_use_loginlibrary) {
    /**
     * Injected by Koin on first use.
     */
    private val cloudMessageTokenGetter: IGetCloudMessageToken by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = mainActivity.loginStyleSetting
        // A resource id of 0 means not set, so the layout's background and logo stay.
        if (style.firstUseBackgroundResId != 0) view.setBackgroundResource(style.firstUseBackgroundResId)
        if (style.firstUseTopLogoImg != 0) view.find<ImageView>(R.id.firstUse_logo_imageView).setImageResource(style.firstUseTopLogoImg)
        val hasAccount = view.find<TextView>(R.id.firstUse_hasAccount_textView)
        colorOf(style.firstUseHasAccountTextColor) { hasAccount.setTextColor(it) }
        // Only the guest button takes the button background colour.
        colorOf(style.firstUseButtonStyle.enableBackgroundColor) { view.find<View>(R.id.firstUse_guest_button).setBackgroundColor(it) }

        view.find<View>(R.id.firstUse_guest_button).setOnClickListener { enterAsGuest() }
        hasAccount.setOnClickListener {
            // The listener is optional; the page changes whether or not it is there.
            loginModule.loginManager.onLoginResultListener?.onHomeGoToLogin()
            mainActivity.replaceFragment(FragmentType.LOGIN)
        }
        view.find<View>(R.id.firstUse_register_button).setOnClickListener {
            loginModule.loginManager.onLoginResultListener?.onHomeGoToRegistry()
            // Registration from here always starts on the cellphone form, not the email one.
            mainActivity.replaceFragment(FragmentType.REGISTRY_CELLPHONE)
        }
    }

    /** A guest account saved on this device logs in again; else a new one is asked for. */
    private fun enterAsGuest() {
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(requireContext())
        // An empty guestAccount means no guest account is kept on this device yet.
        if (preferences.guestAccount.isNotEmpty()) {
            loginModule.anonymousLogin(preferences.guestAccount, preferences.guestPassword)
        } else {
            // The login starts only inside the token callback, so nothing runs until the token
            // arrives.
            cloudMessageTokenGetter.getToken { token -> loginModule.anonymousLogin(token) }
        }
    }
}
