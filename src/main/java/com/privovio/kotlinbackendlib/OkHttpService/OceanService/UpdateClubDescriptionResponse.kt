/*
 * Gson fills isSuccess from the IsSuccess key; it stays null when the key is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class UpdateClubDescriptionResponse (
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
