/*
 * Pages of the login activity, each with a stable tag for finding a shown page and a factory for
 * making a new one.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

import androidx.fragment.app.Fragment
import com.privovio.loginlibrary.view.firstuse.FirstUseFragment
import com.privovio.loginlibrary.view.forgotpassword.ForgotPasswordFragment
import com.privovio.loginlibrary.view.login.LoginFragment
import com.privovio.loginlibrary.view.registery.RegistryCellphoneFragment
import com.privovio.loginlibrary.view.registery.RegistryEmailFragment

/**
 * The pages of LoginLibraryMainActivity; [fragment] makes a new page, [tag] finds a shown one.
 */
enum class FragmentType(val tag: String) {
    FIRST_USE("LoginLibrary_FirstUse"),
    LOGIN("LoginLibrary_Login"),
    REGISTRY_EMAIL("LoginLibrary_RegistryEmail"),
    REGISTRY_CELLPHONE("LoginLibrary_RegistryCellphone"),
    FORGOT_PASSWORD("LoginLibrary_ForgotPassword");

    /**
     * A getter, not a stored field: every read builds a new fragment instance. To find a page that
     * is already shown, look it up by tag; never compare it against a fresh read.
     */
    val fragment: Fragment
        get() = when (this) {
            // Each branch builds a page with no arguments; pages that need arguments, such as the
            // verify-code page, are built elsewhere.
            FIRST_USE -> FirstUseFragment()
            LOGIN -> LoginFragment()
            REGISTRY_EMAIL -> RegistryEmailFragment()
            REGISTRY_CELLPHONE -> RegistryCellphoneFragment()
            FORGOT_PASSWORD -> ForgotPasswordFragment()
        }
}
