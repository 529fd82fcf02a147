/*
 * Fetches the member profile and the cellphone account info from the service layer, and turns each
 * outcome into a callback. Each method builds a fresh service object and registers an anonymous
 * result handler bound to the given Context. It then starts the request through the ServiceManager
 * on a background thread. Each of the handler's server-error, exception and response hooks ends in
 * at most one call, to either callback or errorCallback. errorCallback receives an EventCode plus
 * that request's ApiAction, and if the chosen callback is null, that outcome is dropped.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile
import com.privovio.loginlibrary.module.provider.rule.MemberProfileProvider
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneAccountInfoService
import com.privovio.loginlibrary.module.service.mobileservice.normal.MemberProfileService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import java.net.UnknownHostException

/**
 * @class MemberProfileDataProvider 在這部份中，主要是會實現 [MemberProfileProvider] 的邏輯，並且這些邏輯會與MobileService做互動，
 * 但是ViewModel只會單純地只需要 [MemberProfileProvider] 的介面，至於怎麼去實現，交給下層實現。
 * 結果會透過callback、errorCallback傳回，兩者皆可不傳。
 *
 * @constructor
 * 目前有兩個實現 [MemberProfileService]、[CellphoneAccountInfoService] 都是要去向APIServer要東西，所以在這邊就直接實現出來。
 */
class MemberProfileDataProvider: MemberProfileProvider{

    /**
     * 取得[MemberProfile]
     * @param context Context
     * @param serviceManager ServiceManager
     * @param callback Function1<[@kotlin.ParameterName] MemberProfile, Unit>?
     * @param errorCallback Function2<[@kotlin.ParameterName] EventCode, [@kotlin.ParameterName] ApiAction, Unit>?
     */
    override fun getMemberProfileFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((MemberProfile) -> Unit)?,
        errorCallback: ((EventCode, ApiAction) -> Unit)?
    ) {
        // A new service instance per call, so this provider keeps no request state between calls.
        val service = MemberProfileService()
        service.setResultEvent(object : SimpleImplOnServiceResult<MemberProfile>(context){
            // Every server-side error maps to GET_MEMBERPROFILE_FAILED whatever its code, after
            // the base handling has run.
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                errorCallback?.invoke(
                    EventCode.GET_MEMBERPROFILE_FAILED,
                    ApiAction.GET_MEMBER_PROFILE
                )
            }
            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                // Only a failed host lookup is reported as NETWORK_ERROR; any other exception, for
                // example a socket timeout, becomes GET_MEMBERPROFILE_FAILED.
                val action = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.GET_MEMBERPROFILE_FAILED
                }
                errorCallback?.invoke(action,
                    ApiAction.GET_MEMBER_PROFILE)
            }
            override fun onCheckResponse(result: MemberProfile) {
                // A reply counts as success only when responseCode is exactly 1; for example,
                // responseCode 0 sends GET_MEMBERPROFILE_FAILED and returns before callback can
                // run.
                if(result.responseCode != 1) {
                    errorCallback?.invoke(EventCode.GET_MEMBERPROFILE_FAILED, ApiAction.GET_MEMBER_PROFILE)
                    return
                }
                callback?.invoke(result)
            }

        })
        // Unit is passed as the request argument; the handler above is already registered when the
        // request starts.
        service.startGetServiceBackgroundThread(Unit, serviceManager)
    }

    override fun getCellPhoneAccountInfo(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((AccountInfo) -> Unit)?,
        errorCallback: ((EventCode, ApiAction) -> Unit)?
    ) {
        val service = CellphoneAccountInfoService()
        service.setResultEvent(object : SimpleImplOnServiceResult<AccountInfo>(context){
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                // Maps the server error code to an EventCode: 3, 101 and 9001 each get their own
                // event, while -1 and any unlisted code, for example 500, fall back to
                // GET_ACCOUNT_INFO_FAILED.
                val errorCode = when(error.code){
                    -1 ->{
                        EventCode.GET_ACCOUNT_INFO_FAILED
                    }
                    3 ->{
                        EventCode.GET_LOGIN_ACCOUNT_FAILED
                    }
                    101 ->{
                        EventCode.INCORRECT_IDENTITY_RECOGNITION
                    }
                    9001 ->{
                        EventCode.ARGUMENTS_WRONG_ACCOUNT_INFO
                    }
                    else -> {
                        EventCode.GET_ACCOUNT_INFO_FAILED
                    }
                }
                errorCallback?.invoke(errorCode, ApiAction.GET_ACCOUNT_INFO)

            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                // Unlike the profile request, an exception other than a failed host lookup is
                // reported here as SERVER_ERROR rather than as a fetch-failed event.
                val errorCode = when(exception){
                    is UnknownHostException ->{
                        EventCode.NETWORK_ERROR
                    }
                    else -> {
                        EventCode.SERVER_ERROR
                    }
                }
                errorCallback?.invoke(errorCode, ApiAction.GET_ACCOUNT_INFO)
            }

            override fun onCheckResponse(result: AccountInfo) {
                // The AccountInfo is forwarded as received, with no responseCode check like the
                // one in the profile request.
                callback?.invoke(result)
            }

        })
        service.startGetServiceBackgroundThread(Unit, serviceManager)
    }
}
