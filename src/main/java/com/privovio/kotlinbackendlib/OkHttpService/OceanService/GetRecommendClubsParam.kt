/*
 * Holds the paging and info inputs for recommended clubs and converts each one to a string entry.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class GetRecommendClubsParam(val fetchCount:Int,
                                  val needInfo:Int,
                                  val skipCount:Int) {
    val postParam:HashMap<String,String>
        get() {
            val param = HashMap<String,String>()
            // For example, fetchCount 5 and skipCount 0 give "5" and "0".
            param["fetchCount"] = fetchCount.toString()
            param["needInfo"] = needInfo.toString()
            param["skipCount"] = skipCount.toString()
            return param
        }
}
