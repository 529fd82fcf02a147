/*
 * Applies an authorization reply to a UserProfile, setting its auth state and expiry date from
 * AuthType and AuthExpTime only when ResponseCode equals the auth SUCCESS value. Any exception is
 * logged and swallowed, so the profile may keep its earlier values or end up partly updated.
 */
@file:JvmName("UserProfileRequestKt")

package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.extension.toDate
import android.util.Log

import com.google.gson.JsonObject

internal fun UserProfile.updateAuth(auth: JsonObject) {
    try {
        // A non-success code leaves the profile untouched.
        if (auth["ResponseCode"].asInt == ResponseCode.Auth.SUCCESS.value) {
            val authType = auth["AuthType"].asInt
            // AuthExpTime is read before the type is checked, so a missing field aborts even the
            // trial case.
            val authExpireDate = auth["AuthExpTime"].asString
            when (authType) {
                // Type 0 is trial and clears the expiry. Types 1 and 2 map to app-paid and
                // PC-paid. Any other number, for example 5, becomes Custom(5). All three non-trial
                // branches parse the date as yyyy/MM/dd.
                0 -> {
                    authState = UserAuthState.Trial
                    expireDate = null
                }
                1 -> {
                    authState = UserAuthState.APP_PAID
                    expireDate = authExpireDate.toDate("yyyy/MM/dd")
                }
                2 -> {
                    authState = UserAuthState.PC_PAID
                    expireDate = authExpireDate.toDate("yyyy/MM/dd")
                }
                else -> {
                    authState = UserAuthState.Custom(authType)
                    expireDate = authExpireDate.toDate("yyyy/MM/dd")
                }

            }
        }
    } catch (e: Exception) {
        // javaClass here is the receiver's class, so the log tag is UserProfile.
        Log.d(javaClass.simpleName, e.toString())
    }
}
