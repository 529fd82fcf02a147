/*
 * Gson result of club deletion; isSuccess stays null if IsSuccess is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class DeleteClubResponse (
        @SerializedName("IsSuccess") val isSuccess: Boolean?
)
