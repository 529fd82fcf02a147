/*
 * Fetches the member profile through CommonWeb and takes no input of its own. appId, guid and
 * authToken are read from the ServiceSetting singleton at call time, so they must be set before
 * request runs. The Result is returned unchanged.
 */
package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import org.koin.core.get

internal class MemberProfileService : Backend2Service<Unit, MemberProfile>() {

    /** CommonWeb對話實體 */
    private val commonWeb: CommonWeb = get()

    override suspend fun request(param: Unit): Result<MemberProfile> {
        // Each field calls getInstance separately, so the values are read at the moment of the
        // request.
        return commonWeb.getMemberProfile(
            MemberApiParam(
                appId = ServiceSetting.getInstance().appId,
                guid = ServiceSetting.getInstance().guid,
                authToken = ServiceSetting.getInstance().authToken
            )
        )
    }
}
