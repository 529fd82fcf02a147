/*
 * Converts the service's authorization state into the app's plan enum.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

import com.privovio.loginlibrary.module.service.mobileservice.normal.AuthService

/**
 * The member's plan; [value] is what the app stores.
 */
enum class AuthType(val value: Int) {
    /**
     * fromState never returns UNKNOWN, because it maps only the three known states.
     */
    UNKNOWN(-1),
    FREE(0),
    MOBILE(1),
    COMPUTER(2);

    companion object {
        /**
         * The when has no else branch, so a state added to State will not compile until it is
         * mapped here.
         */
        fun fromState(state: AuthService.Authorization.State): AuthType = when (state) {
            AuthService.Authorization.State.FREE -> FREE
            AuthService.Authorization.State.MOBILE -> MOBILE
            AuthService.Authorization.State.COMPUTER -> COMPUTER
        }
    }
}
