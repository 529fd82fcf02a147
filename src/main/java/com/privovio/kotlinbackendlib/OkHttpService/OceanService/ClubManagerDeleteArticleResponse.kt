/*
 * Gson reads the reply's IsSuccess field into isSuccess, and the type permits null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class ClubManagerDeleteArticleResponse(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
