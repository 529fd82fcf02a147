/*
 * Declares the login contract for Facebook, email, cellphone and anonymous-account sign-in. Each
 * method takes a Context and ServiceManager and reports through a success callback and an
 * errorCallback that receives an EventCode and ApiAction.
 */
package com.privovio.loginlibrary.module.provider.rule

import android.content.Context
import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponse
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/**
 * @class LoginProvider 這是規則類別，在裡面寫說要怎麼應付，不做任何實際的實現，實現部份交給 子類別 去做。
 */
interface LoginProvider{
    fun facebookLogin(
        context: Context,
        serviceManager : ServiceManager,
        callback: ((LoginResponse) -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction)->Unit)? = null
    )
    /**
     * Unlike facebookLogin and getAnonymousAccount, this method and cellPhoneLogin give their
     * callbacks no default value, so callers must pass them explicitly, even as null.
     */
    fun emailLogin(
        accountText: String,
        passwordText: String,
        hasMd5: Boolean,
        context: Context, serviceManager : ServiceManager,
        callback: ((LoginResponse) -> Unit)?,
        errorCallback: ((EventCode, ApiAction) -> Unit)?
    )
    fun cellPhoneLogin(
        accountText: String,
        passwordText: String,
        context: Context,serviceManager : ServiceManager,
        callback: ((LoginResponse) -> Unit)?,
        errorCallback: ((EventCode, ApiAction) -> Unit)?
    )

    /**
     * Takes an idToken and, on success, delivers a RegisterGuestAccountResponse rather than a
     * LoginResponse.
     */
    fun getAnonymousAccount(
        idToken: String, context: Context,
        serviceManager : ServiceManager,
        callback: ((RegisterGuestAccountResponse) -> Unit)?=null,
        errorCallback: ((EventCode, ApiAction) -> Unit)? =null
    )

}
