/*
 * Carries the inputs for a fans list that leaves out members of one club channel, and turns them
 * into a string map for the request.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class GetFansListExcludeJoinedClubParam(
    /**
     * 排除已加入這個 ocean 的 channel id
     */
    val excludeClubChannelId: Long,
    /**抓取數目*/
    val fetchCount: Int,
    /**
     * 取得的 ChannelInfo 資訊完整度
     */
    val needInfo: Int,
    /**略過數目*/
    val skipCount: Int
) {

    fun getPostParam(): HashMap<String, String> {
        val param = HashMap<String, String>()
        // These keys start lowercase, unlike those in GetEvaluationListParam, so each key must be
        // kept exactly as written when edited.
        param["excludeClubChannelId"] = excludeClubChannelId.toString()
        param["fetchCount"] = fetchCount.toString()
        param["needInfo"] = needInfo.toString()
        param["skipCount"] = skipCount.toString()
        return param
    }
}
