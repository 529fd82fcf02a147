package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

/**
 * 取得使用者歷史投票資訊參數
 * @param commKey
 * @param queryGuid
 * @param skipCount
 * @param fetchCount
 */
data class GetPersonActivityHistoryParam(val commKey: String, val queryGuid: String, val skipCount: Int, val fetchCount: Int){
    /**
     * 取得後端所需的參數
     * @return HashMap<String, String>
     */
    fun getPostParam(): HashMap<String, String> {
        // Keys must match the backend's field names exactly, including capitalisation; every value
        // is sent as a string, so counts are converted here.
        val postParamMap = HashMap<String, String>()
        postParamMap["CommKey"] = commKey
        postParamMap["QueryGuid"] = queryGuid
        // Paging window: skipCount records are skipped and up to fetchCount are returned, e.g. 20
        // and 10 ask for records 21 to 30.
        postParamMap["SkipCount"] = skipCount.toString()
        postParamMap["FetchCount"] = fetchCount.toString()

        return postParamMap
    }
}
