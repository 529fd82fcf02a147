package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.ChannelBaseInfo
import com.google.gson.annotations.SerializedName

/**
 * 取得頻道簡單資訊的回傳參數
 */
data class GetSimpleChannelInfoResponse(
        @SerializedName("ChannelInfos")
        val channelInfos: List<ChannelBaseInfo>?
)
