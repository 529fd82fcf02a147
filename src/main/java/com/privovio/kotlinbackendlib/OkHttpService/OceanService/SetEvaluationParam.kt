/*
 * Holds a channel evaluation and turns it into a three-entry string map for the request.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class SetEvaluationParam(
        val channelId: Long,
        val score: Int,
        val content: String
)
{
    fun getPostParam(): HashMap<String, String>
    {
        val hashMap = HashMap<String, String>()
        hashMap["ChannelId"] = channelId.toString()
        // A score of 5 is sent as "5"; Content goes through unchanged.
        hashMap["Score"] = score.toString()
        hashMap["Content"] = content
        return hashMap
    }
}
