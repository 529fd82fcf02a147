/*
 * Gson fills isSuccess from the reply's IsSuccess field, and the type allows null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class ChangeCollectArticleStateResponse(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
