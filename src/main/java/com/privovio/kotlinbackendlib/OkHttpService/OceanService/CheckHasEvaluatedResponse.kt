/*
 * Gson reads the reply's HasEvaluated field into the nullable hasEvaluated.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class CheckHasEvaluatedResponse(
        @SerializedName("HasEvaluated")
        val hasEvaluated: Boolean?
)
