/*
 * Gson model of the masters reply; both the Masters list and any of its entries may be null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.GetMasterResult
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class GetMastersResponse(
    @SerializedName("Masters")
    val masters: List<GetMasterResult?>?
)
