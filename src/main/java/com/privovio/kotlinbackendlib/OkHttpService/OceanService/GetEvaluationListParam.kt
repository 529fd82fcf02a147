/*
 * Holds the channel, sort and paging inputs for an evaluation list request, and turns them into a
 * string map whose keys start with a capital letter, such as ChannelId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.SortType

import java.util.HashMap

data class GetEvaluationListParam(
    /**頻道ID*/
    val channelId: Long,
    /**文章排序條件 */
    val sortType: SortType,
    /**略過數目*/
    val skipCount: Int,
    /**抓取數目*/
    val fetchCount: Int) {

    fun getPostParam(): HashMap<String, String> {
        val param = HashMap<String, String>()
        param["ChannelId"] = channelId.toString()
        // Sends the value property of sortType as text, not the name of the sort type.
        param["SortType"] = sortType.value.toString()
        param["SkipCount"] = skipCount.toString()
        param["FetchCount"] = fetchCount.toString()
        return param
    }
}
