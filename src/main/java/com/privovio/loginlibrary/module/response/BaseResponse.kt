package com.privovio.loginlibrary.module.response

import com.google.gson.annotations.SerializedName

/** The result code that every backend answer carries. */
open class BaseResponse(
    @SerializedName("ResponseCode")
    val responseCode: Int? = null
)
