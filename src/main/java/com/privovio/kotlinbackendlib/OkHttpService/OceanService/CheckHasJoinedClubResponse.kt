/*
 * Gson reads the reply's HasJoined field into hasJoined, which may be null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class CheckHasJoinedClubResponse(
        @SerializedName("HasJoined")
        val hasJoined: Boolean?
)
