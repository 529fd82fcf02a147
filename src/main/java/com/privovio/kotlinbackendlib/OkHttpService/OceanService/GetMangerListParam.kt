/*
 * Packs a channel id and an info level into a two-entry string map with the lowercase keys
 * channelId and needInfo.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class GetMangerListParam(
    /**頻道ID*/
    val channelId: Long,
    /**
     * 取得的 ChannelInfo 資訊完整度
     */
    val needInfo: Int
) {

    fun getPostParam(): HashMap<String, String> {
        val param = HashMap<String, String>()
        param["channelId"] = channelId.toString()
        param["needInfo"] = needInfo.toString()
        return param
    }
}
