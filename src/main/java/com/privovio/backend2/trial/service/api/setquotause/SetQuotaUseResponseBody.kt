/*
 * Gson reads the nullable "hasTrialAuth" flag from the JSON response, and the class extends the
 * shared error response type.
 */
package com.privovio.backend2.trial.service.api.setquotause

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class SetQuotaUseResponseBody(
    @SerializedName("hasTrialAuth")
    val hasTrialAuth: Boolean?
) : CMoneyError()
