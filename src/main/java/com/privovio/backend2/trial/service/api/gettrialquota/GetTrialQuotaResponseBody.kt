/*
 * Gson fills the nullable quota from the "quota" JSON field; the class extends the shared error
 * response type.
 */
package com.privovio.backend2.trial.service.api.gettrialquota

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class GetTrialQuotaResponseBody(
    @SerializedName("quota")
    val quota: Int?
) : CMoneyError()
