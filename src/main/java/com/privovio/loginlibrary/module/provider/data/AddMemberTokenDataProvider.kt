/*
 * Sends the device's notification token to the server by running AddMemberTokenService on a
 * background thread. The token is read from the library's shared preferences. When the stored
 * value is blank, the injected IGetCloudMessageToken is asked for one, and the request starts from
 * its callback instead. The success response is ignored, so only the base handler reacts to
 * failures.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context

import com.privovio.backend2.notification.service.api.addmembertoken.responsebody.AddMemberTokenComplete
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
import com.privovio.loginlibrary.module.provider.rule.AddMemberTokenProvider
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.normal.AddMemberTokenService
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager

import org.koin.core.KoinComponent
import org.koin.core.inject

class AddMemberTokenDataProvider : AddMemberTokenProvider, KoinComponent {
    /**
     * Koin's inject() resolves lazily, so the getter is looked up only the first time a blank
     * stored token needs it.
     */
    private val cloudMessageTokenGetter: IGetCloudMessageToken by inject()

    override fun setNotifyToken(context: Context) {

        val notifyToken = LoginLibrarySharedPreferenceManager
            .getInstance(context.applicationContext)
            .notificationToken

        val addMemberTokenService = AddMemberTokenService()
        addMemberTokenService.setResultEvent(object : SimpleImplOnServiceResult<AddMemberTokenComplete>(context) {
            override fun onCheckResponse(result: AddMemberTokenComplete) {

            }
        })

        // isBlank treats empty and whitespace-only tokens as missing. In that branch the request
        // starts from inside the getToken callback, not on this call's own path.
        if (notifyToken.isBlank()) {
            cloudMessageTokenGetter.getToken { token ->
                addMemberTokenService.startGetServiceBackgroundThread(token)
            }
        } else {
            addMemberTokenService.startGetServiceBackgroundThread(notifyToken)
        }
    }
}
