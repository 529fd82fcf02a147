/*
 * Gson target for the activities reply, mapping "ActivityBaseInfoList" to a nullable list of
 * activity entries.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.ActivityBaseInfo
import com.google.gson.annotations.SerializedName

data class GetActivitiesBaseInfoResponse(
    @SerializedName("ActivityBaseInfoList")
    val activityBaseInfoList: List<ActivityBaseInfo>?
)
