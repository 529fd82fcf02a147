/*
 * Gson reads the reply's IsSuccess field into isSuccess, which may be null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class ChangeMemberStatusResponse(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
