package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting

/**
 * 新增FCM裝置
 */
class AddDeviceTokenService : Backend2Service<String, AddDeviceIdentificationComplete>() {

    /**
     * Resolved from the Koin root scope when the service is constructed, so Koin must be started
     * first.
     */
    private val commonWeb = getKoin().rootScope.get<CommonWeb>()

    /**
     * The param is the push token; the member identity comes from ServiceSetting at call time, so
     * it must be set before this runs.
     */
    override suspend fun request(param: String): Result<AddDeviceIdentificationComplete> {
        return commonWeb.addDeviceIdentification(
            apiParam = MemberApiParam(
                authToken = ServiceSetting.instance.authToken,
                appId = ServiceSetting.instance.appId,
                guid = ServiceSetting.instance.guid
            ),
            aaid = param
        )
    }
}
