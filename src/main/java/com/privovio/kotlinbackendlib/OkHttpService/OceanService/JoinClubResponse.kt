package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.MemberPosition
import com.google.gson.annotations.SerializedName

/**
 * 加入社團的回傳參數
 */
data class JoinClubResponse(
        // 成員身分
        @SerializedName("MemberPosition")
        val memberPosition: MemberPosition?
)
