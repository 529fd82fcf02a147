/*
 * Builds the two form fields for a join-club request.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

/**
 * 加入社團的傳遞參數
 */
data class JoinClubParam(
        // 社團頻道ID
        val channelId: Long,
        // 加入社團的訊息
        val message: String
) {
    fun getPostParam(): HashMap<String, String> {
        val postParam = HashMap<String, String>()
        postParam["ChannelId"] = channelId.toString()
        // The message is sent exactly as given, with no trimming or length check here.
        postParam["Message"] = message
        return postParam
    }
}
