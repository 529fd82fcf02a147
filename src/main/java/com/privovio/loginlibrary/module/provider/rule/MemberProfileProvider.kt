package com.privovio.loginlibrary.module.provider.rule

import android.content.Context
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/**
 * Implementations report each request through at most one of callback or errorCallback, and both
 * may be omitted.
 */
interface MemberProfileProvider {

    /**
     * 從Service那邊取得使用者目前的[MemberProfile]。
     * @param context Context
     * @param serviceManager ServiceManager
     * @param callback Function1<[@kotlin.ParameterName] MemberProfile, Unit>?
     * @param errorCallback Function2<[@kotlin.ParameterName] EventCode, [@kotlin.ParameterName] ApiAction, Unit>?
     */
    fun getMemberProfileFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((MemberProfile) -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction) -> Unit)? = null
    )

    /**
     * 從Service那邊取得手機AccountInfo。
     * @param context Context
     * @param serviceManager ServiceManager
     * @param callback Function1<[@kotlin.ParameterName] AccountInfo, Unit>?
     * @param errorCallback Function2<[@kotlin.ParameterName] EventCode, [@kotlin.ParameterName] ApiAction, Unit>?
     */
    fun getCellPhoneAccountInfo(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((AccountInfo) -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction) -> Unit)? = null
    )
}
