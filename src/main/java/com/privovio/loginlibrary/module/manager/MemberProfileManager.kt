package com.privovio.loginlibrary.module.manager

import android.content.Context

import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile
import com.privovio.loginlibrary.module.provider.data.MemberProfileDataProvider
import com.privovio.loginlibrary.module.provider.rule.MemberProfileProvider
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.MemberProfileData
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/**
 * [MemberProfileProvider]
 */
class MemberProfileManager constructor(
    private val memberProfileProvider: MemberProfileProvider = MemberProfileDataProvider()
) {

    /**
     * 會員資訊
     * 從 getMemberProfileFromService() 取得
     *
     */
    @Volatile
    internal var memberProfileData: MemberProfileData = MemberProfileData()
        /**
         * Only this class replaces the data; outside code can read it through the internal getter
         * but must go through the update methods below.
         */
        private set

    /**
     * 取得 [MemberProfileData] 存至 [memberProfileData]
     *
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得 [MemberProfileData] 會員資訊成功
     * @param errorCallback 取得 [MemberProfileData] 會員資訊失敗 [EventCode] [ApiAction]
     */
    fun getMemberProfileFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: (() -> Unit)? = null,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)? = null
    ) {
        // The stored data is replaced before callback runs, so a caller reading memberProfileData
        // inside the callback already sees the new profile. On error nothing is stored.
        memberProfileProvider.getMemberProfileFromService(
            context = context,
            serviceManager = serviceManager,
            callback = { response: MemberProfile ->
                memberProfileData = memberProfileData.update(response)
                callback?.invoke()
            },
            errorCallback = errorCallback
        )
    }

    /**
     * 透過 [ServiceManager] 使用 cellphone-backend.
     *
     * 取得 CellPhone 使用者基本資訊。
     *
     * @param context
     * @param serviceManager 服務工廠
     * @param callback 取得 CellPhone 使用者基本資訊成功，回傳 [AccountInfo] cellphoneAccountInfo
     * @param errorCallback 取得 CellPhone 使用者基本資訊失敗 [EventCode] [ApiAction]
     */
    fun getCellPhoneAccountInfo(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((cellphoneAccountInfo: AccountInfo) -> Unit)? = null,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)? = null
    ) {
        // Each update builds a new MemberProfileData from the current one and reassigns it;
        // @Volatile makes the new reference visible to other threads, but two responses finishing
        // at once can still race and one update may be lost.
        memberProfileProvider.getCellPhoneAccountInfo(
            context = context,
            serviceManager = serviceManager,
            callback = { cellphoneAccountInfo ->
                memberProfileData = memberProfileData.update(cellphoneAccountInfo)
                callback?.invoke(cellphoneAccountInfo)
            },
            errorCallback = errorCallback
        )
    }

    /**
     * 透過 [CMoneyLoginLibrary.autoLogin] [CMoneyLoginLibrary.login] 登入成功後，更新 memberProfileData
     *
     * @param memberPk 駐編使用者識別碼。
     */
    fun updateByLogin(memberPk: Int) {
        // Only memberPk is changed; the other fields of the current data are carried over by
        // update.
        memberProfileData = memberProfileData.update(memberPk = memberPk)
    }

    /**
     * 執行 [CMoneyLoginLibrary.autoLogin] 檢查 SharedPreferences 中是否存放會員資訊 immediatelyMemberProfileData 有值
     *
     * @param data 執行 [CMoneyLoginLibrary.autoLogin] , SharedPreferences 中取出儲存會員資訊值
     */
    internal fun updateFromSharedPreferences(data: MemberProfileData) {
        // The whole object is replaced rather than merged, so any fields fetched earlier are
        // discarded in favour of the stored copy.
        memberProfileData = data
    }

}
