/*
 * Gson model of the evaluation list reply; the Evaluations array fills evaluationRecord, which is
 * null if absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.EvaluationRecord
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class GetEvaluationListResponse(
    @SerializedName("Evaluations")
    val evaluationRecord: List<EvaluationRecord>?
)
