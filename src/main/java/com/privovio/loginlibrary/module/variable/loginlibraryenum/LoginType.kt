/*
 * Login types and the integers the preferences store for them, with mapping from a stored integer
 * back to a type and on to its auto-login type.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

/**
 * How the member logged in; [value] is what the preferences store.
 */
enum class LoginType(val value: Int) {
    DEFAULT(0),
    EMAIL(1),
    CELLPHONE(2),
    FACEBOOK_LOGIN(3),
    FACEBOOK_REGISTER(4),
    GUEST(5),
    /**
     * Each auto type sits 10 above its manual type: EMAIL 1 gives AUTO_EMAIL 11, and GUEST 5 gives
     * AUTO_GUEST 15. 14 is unused because both Facebook kinds lead to AUTO_FACEBOOK 13.
     */
    AUTO(10),
    AUTO_EMAIL(11),
    AUTO_CELLPHONE(12),
    AUTO_FACEBOOK(13),
    AUTO_GUEST(15),
    TO_REGISTER_EMAIL(20),
    TO_REGISTER_CELLPHONE(21),
    LOGOUT(30);

    companion object {
        /** The stored value back to its type; an unknown value is [DEFAULT]. */
        fun getLoginType(value: Int): LoginType = values().firstOrNull { it.value == value } ?: DEFAULT

        /** The auto-login type that follows a login of the stored type. */
        fun getAutoLoginType(value: Int): LoginType = when (getLoginType(value)) {
            // A manual type and its auto type both map to that auto type, so repeated auto-logins
            // keep their kind. Stored 4 (FACEBOOK_REGISTER) gives AUTO_FACEBOOK. Stored 20, or an
            // unknown 99 that becomes DEFAULT, gives AUTO.
            EMAIL, AUTO_EMAIL -> AUTO_EMAIL
            CELLPHONE, AUTO_CELLPHONE -> AUTO_CELLPHONE
            FACEBOOK_LOGIN, FACEBOOK_REGISTER, AUTO_FACEBOOK -> AUTO_FACEBOOK
            GUEST, AUTO_GUEST -> AUTO_GUEST
            else -> AUTO
        }
    }
}
