/*
 * Builds the channel info request fields and sums the requested info kinds into one number.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.MemberChannelNeedInfo

data class GetChannelInfoParam(
        val channelId:Long,
        val needInfo: List<MemberChannelNeedInfo>
) {

    fun getPostParam(): HashMap<String, String> {
        val result = HashMap<String, String>()

        result["ChannelId"] = channelId.toString()

        var needInfoTotal = 0
        // distinct() drops repeated entries so each is added only once; listing an entry of value
        // 1 twice plus one of value 2 gives 3, and an empty list gives 0.
        for (i in needInfo.distinct()){
            needInfoTotal += i.value
        }
        result["NeedInfo"] = needInfoTotal.toString()

        return result
    }
}
