/*
 * Signs in to Facebook for a concrete subclass screen. fbLogin registers a callback with the
 * LoginManager and only then starts the login, so the outcome has a receiver. The SDK reports back
 * through onActivityResult, which hands the result to the same CallbackManager, and that manager
 * fires the registered callback.
 */
package com.privovio.loginlibrary.module.callback

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.privovio.loginlibrary.module.provider.rule.FaceBookLoginProvider
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

/**
 * An activity that signs in to Facebook with the Facebook SDK and hands the outcome to the login
 * flow; the SDK's result comes back through [onActivityResult].
 */
abstract class FbCallbackActivity : AppCompatActivity(), FaceBookLoginProvider {
    /**
     * Created on first use and kept for the activity's life, so fbLogin and onActivityResult reach
     * the same manager.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun fbLogin(
        onSuccess: () -> Unit,
        onError: (type: LoginType, isSuccess: Boolean, eventCode: EventCode, apiCode: ApiAction) -> Unit
    ) {
        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = onSuccess()

            // Cancel and SDK error both report failure under FACEBOOK_SDK_LOGIN and differ only in
            // the event code.
            override fun onCancel() =
                onError(LoginType.FACEBOOK_LOGIN, false, EventCode.LOGIN_CANCEL, ApiAction.FACEBOOK_SDK_LOGIN)

            override fun onError(error: FacebookException) =
                onError(LoginType.FACEBOOK_LOGIN, false, EventCode.FACEBOOK_LOGIN_FAILED, ApiAction.FACEBOOK_SDK_LOGIN)
        })
        loginManager.logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Feeding the SDK first is what fires the callback registered in fbLogin; without this
        // line neither lambda is called.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
