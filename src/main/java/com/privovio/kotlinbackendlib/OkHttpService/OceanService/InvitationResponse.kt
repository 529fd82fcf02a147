package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

/**
 * 邀請朋友加入社團的回傳參數
 */
data class InvitationResponse(
        // 是否成功
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
