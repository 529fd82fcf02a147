/*
 * Holds the member status list inputs, including two paging counts, and flattens all five fields
 * into a string map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.MemberPosition

data class GetMemberStatusListParam(val channelId: Long,
                                    val fetchCount: Int,
                                    val needInfo: Int,
                                    val skipCount: Int,
                                    val status: MemberPosition){
    /**
     * A new map is built on each read. For example, fetchCount 10 and skipCount 20 become "10" and
     * "20", and status contributes its value field as text.
     */
    val postParam:HashMap<String,String>
        get() {
            val param = HashMap<String,String>()
            param["channelId"] = channelId.toString()
            param["fetchCount"] = fetchCount.toString()
            param["needInfo"] = needInfo.toString()
            param["skipCount"] = skipCount.toString()
            param["status"] = status.value.toString()
            return param
        }
}
