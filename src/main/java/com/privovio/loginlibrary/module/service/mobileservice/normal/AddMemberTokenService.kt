package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.backend2.notification.service.api.addmembertoken.responsebody.AddMemberTokenComplete
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting

/**
 * 將會員與FCM裝置綁定
 */
class AddMemberTokenService : Backend2Service<String, AddMemberTokenComplete>() {

    /**
     * Resolved from the Koin root scope when the service is constructed, so Koin must be started
     * first.
     */
    private val notificationWeb = getKoin().rootScope.get<NotificationWeb>()

    /**
     * The param is the push token; appId, authToken and guid are read from ServiceSetting when the
     * call is made.
     */
    override suspend fun request(param: String): Result<AddMemberTokenComplete> {
        return notificationWeb.addMemberToken(
            apiParam = MemberApiParam(
                appId = ServiceSetting.instance.appId,
                authToken = ServiceSetting.instance.authToken,
                guid = ServiceSetting.instance.guid
            ),
            pushToken = param,
            2
        )
    }
}
