/*
 * Gson reply for blacklisting; isSuccess stays null if IsSuccess is missing.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class PutOnBlackListResponse(
        @SerializedName("IsSuccess") val isSuccess: Boolean?
)
