/*
 * Gson reply for setting an evaluation; isSuccess is null if IsSuccess is missing.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class SetEvaluationResponse(
        @SerializedName("IsSuccess") val isSuccess: Boolean?
)
