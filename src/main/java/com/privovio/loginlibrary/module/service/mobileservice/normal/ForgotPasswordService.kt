/*
 * Passes a forgot-password request straight to the injected CommonWeb, using the string parameter
 * as given and returning its Result unchanged.
 */
package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.loginlibrary.module.service.base.Backend2Service
import org.koin.core.get

/**
 * 忘記密碼
 */
internal class ForgotPasswordService : Backend2Service<String, EmailForgotPassword>() {

    /** CommonWeb對話實體 */
    private val commonWeb : CommonWeb = get()

    override suspend fun request(param: String): Result<EmailForgotPassword> {
        // No check is made on param, so an empty string is forwarded as is.
        return commonWeb.forgotPasswordForEmail(param)
    }
}
