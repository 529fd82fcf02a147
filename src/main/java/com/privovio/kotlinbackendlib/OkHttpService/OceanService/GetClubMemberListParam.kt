/*
 * Holds the paging inputs of a club member list request and flattens them into a string map for
 * posting.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class GetClubMemberListParam (
    val channelId: Long,
    val fetchCount: Int,
    val needInfo: Int,
    val skipCount: Int
) {
    /**
     * Each call builds a new map of lower camel case keys, with numbers as decimal strings; for
     * example, skipCount 20 gives "20".
     */
    fun getPostParam(): HashMap<String, String> {
        var postParam: HashMap<String, String> = HashMap()
        postParam["channelId"] = channelId.toString()
        postParam["fetchCount"] = fetchCount.toString()
        postParam["needInfo"] = needInfo.toString()
        postParam["skipCount"] = skipCount.toString()
        return postParam
    }
}
