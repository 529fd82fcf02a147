/*
 * Static checks for the login and registration forms, plus an MD5 helper.
 */
package com.privovio.loginlibrary.util

import android.util.Patterns
import com.privovio.tools_android.util.Md5

/** The input rules of the login and registration forms. */
object Tools {
    /**
     * Anchored at both ends, so "12345678" passes while "+12345678", a space or 16 digits fail.
     */
    private val PHONE = Regex("^\\d{8,15}$")
    /**
     * Symbols, spaces, 5 characters or 21 characters all fail.
     */
    private val PASSWORD = Regex("^[A-Za-z0-9]{6,20}$")

    /** 8 to 15 digits, without the country code. */
    fun isPhone(text: String) = PHONE.matches(text)

    /**
     * The whole text must match Android's built-in email pattern.
     */
    fun isEmail(text: String) = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /** 6 to 20 letters or digits. */
    fun isPassword(text: String) = PASSWORD.matches(text)

    /**
     * Returns whatever Md5 from the tools library returns.
     */
    fun md5(text: String): String = Md5(text)
}
