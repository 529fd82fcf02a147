package com.privovio.backend2.trial.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.trial.service.api.gettrialquota.GetTrialQuotaResponseBody
import com.privovio.backend2.trial.service.api.setquotause.SetQuotaUseResponseBody

/**
 * Caller-facing form of TrialService; failures come back inside Result.
 */
interface TrialWeb {
    /**
     * 取得 quotaKey 目前剩餘的試用名額
     */
    suspend fun getQuotaTime(
        apiParam: MemberApiParam,
        quotaKey: String
    ): Result<GetTrialQuotaResponseBody>

    /**
     * 使用 quotaKey 的試用名額 count 次；hasTrialAuth 回報會員是否取得試用權限
     */
    suspend fun setQuotaTimeUse(
        apiParam: MemberApiParam,
        quotaKey: String,
        count: Int
    ): Result<SetQuotaUseResponseBody>
}
