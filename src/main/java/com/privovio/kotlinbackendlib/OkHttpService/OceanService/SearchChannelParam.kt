/*
 * Holds channel search filters and flattens all four of them into a string map of request
 * parameters.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class SearchChannelParam(
        val channelTypes: String,
        val fetchCount: Int,
        val keyword: String,
        val needInfo: Int
)
{
    fun getPostParam(): HashMap<String, String>
    {
        val hashMap = HashMap<String, String>()
        hashMap["channelTypes"] = channelTypes
        // Numbers become decimal strings, so fetchCount 20 gives "20". The keys here start
        // lowercase.
        hashMap["fetchCount"] = fetchCount.toString()
        hashMap["keyword"] = keyword
        hashMap["needInfo"] = needInfo.toString()
        return hashMap
    }
}
