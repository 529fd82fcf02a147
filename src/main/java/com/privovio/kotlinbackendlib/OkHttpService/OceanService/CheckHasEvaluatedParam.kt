/*
 * Wraps a channel id and turns it into a one-entry string map keyed ChannelId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class CheckHasEvaluatedParam(val channelId: Long){
    fun getPostParam(): HashMap<String, String>{
        var map = HashMap<String, String>()
        map["ChannelId"] = channelId.toString()
        return map
    }
}
