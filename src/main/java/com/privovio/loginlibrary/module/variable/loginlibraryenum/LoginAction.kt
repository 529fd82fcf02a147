/*
 * Opening actions of the login activity, carried as integers.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

/**
 * What LoginLibraryMainActivity does when it opens; [value] travels in its bundle.
 */
enum class LoginAction(val value: Int) {
    DEFAULT(0),
    AUTO_LOGIN(1),
    FB_NORMAL_LOGIN(2),
    LOGOUT(3),
    TO_LOGIN(4),
    TO_REGISTER_EMAIL(5),
    TO_REGISTER_CELLPHONE(6);

    companion object {
        /**
         * Any value not listed, such as 7 or -1, falls back to DEFAULT rather than throwing.
         */
        fun fromInt(value: Int): LoginAction = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
