/*
 * Implements TrialWeb by calling TrialService on the injected dispatcher, which is Dispatchers.IO
 * unless replaced. Each method builds the Bearer header from the member's authToken and passes
 * appId and guid. bodyWithoutError unwraps the response inside runCatching, so whatever it throws
 * becomes a failed Result.
 */
package com.privovio.backend2.trial.service

import com.privovio.backend2.base.extension.bodyWithoutError
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.trial.service.api.gettrialquota.GetTrialQuotaResponseBody
import com.privovio.backend2.trial.service.api.setquotause.SetQuotaUseResponseBody
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrialWebImpl(
    private val service: TrialService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : TrialWeb {

    override suspend fun getQuotaTime(
        apiParam: MemberApiParam,
        quotaKey: String
    ): Result<GetTrialQuotaResponseBody> = withContext(dispatcher) {
        runCatching {
            // TrialService takes the Authorization value as is, so the "Bearer " prefix must be
            // added here.
            service.getQuota(
                authorization = "Bearer ${apiParam.authToken}",
                quotaKey = quotaKey,
                appId = apiParam.appId,
                guid = apiParam.guid
            ).bodyWithoutError()
        }
    }

    override suspend fun setQuotaTimeUse(
        apiParam: MemberApiParam,
        quotaKey: String,
        count: Int
    ): Result<SetQuotaUseResponseBody> = withContext(dispatcher) {
        runCatching {
            // count is passed through unchecked; zero or negative values reach the server as
            // given.
            service.setQuotaUse(
                authorization = "Bearer ${apiParam.authToken}",
                quotaKey = quotaKey,
                appId = apiParam.appId,
                guid = apiParam.guid,
                count = count
            ).bodyWithoutError()
        }
    }
}
