/*
 * Retrofit declarations for the trial quota endpoints. quotaKey goes in the path, and the
 * Authorization header value is sent exactly as the caller formats it. Both calls return the raw
 * Response unchecked.
 */
package com.privovio.backend2.trial.service

import com.privovio.backend2.trial.service.api.gettrialquota.GetTrialQuotaResponseBody
import com.privovio.backend2.trial.service.api.setquotause.SetQuotaUseResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Trial quota endpoints: how many trial uses a quota key has left, and spending some of them. The
 * member is named by the guid and the bearer token.
 */
interface TrialService {

    /**
     * Read-only GET of the remaining quota for quotaKey.
     */
    @GET("TrialService/api/Quota/{quotaKey}")
    suspend fun getQuota(
        @Header("Authorization") authorization: String,
        @Path("quotaKey") quotaKey: String,
        @Query("appId") appId: Int,
        @Query("guid") guid: String
    ): Response<GetTrialQuotaResponseBody>

    /**
     * A POST that spends count uses of the quota; count is a query parameter and no request body
     * is sent.
     */
    @POST("TrialService/api/Quota/{quotaKey}/Use")
    suspend fun setQuotaUse(
        @Header("Authorization") authorization: String,
        @Path("quotaKey") quotaKey: String,
        @Query("appId") appId: Int,
        @Query("guid") guid: String,
        @Query("count") count: Int
    ): Response<SetQuotaUseResponseBody>
}
