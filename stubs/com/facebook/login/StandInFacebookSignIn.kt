// A plain stand-in for Facebook's sign-in: the SDK's LoginManager starts its FacebookActivity,
// whose pages sign the member in at Facebook (and whose support-library UI is not served). Here the
// member is signed in as the given user with a new token, in the reply FacebookActivity hands back.
package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import java.util.UUID

object StandInFacebookSignIn {
    /** The reply to [request], the intent that LoginManager started: signed in as [userId]. */
    fun answer(request: Intent, userId: String): Intent {
        val loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")!!
        val token = AccessToken(
            UUID.randomUUID().toString(), loginRequest.applicationId, userId, loginRequest.permissions,
            null, null, AccessTokenSource.WEB_VIEW, null, null, null
        )
        return Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(loginRequest, token))
    }
}
