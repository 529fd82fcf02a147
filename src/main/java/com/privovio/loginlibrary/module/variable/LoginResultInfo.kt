/*
 * Carries the outcome of one login: auth type and token, member guid and profile, credentials,
 * expiry and trial state.
 */
package com.privovio.loginlibrary.module.variable

import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

/**
 * Data-class equality and copy cover every field, password included.
 */
data class LoginResultInfo(
    val authType: AuthType,
    val expiredTime: String,
    // 基本Profile
    val memberProfileData: MemberProfileData,
    val loginType: LoginType,
    val memberGuid: String,
    val authToken: String,
    val account: String,
    val password: String,
    // 試用帳號剩餘秒數
    val trialRemainingSeconds: Int,
    // 是否為首次登入
    val isFirstLogin:Boolean
)
