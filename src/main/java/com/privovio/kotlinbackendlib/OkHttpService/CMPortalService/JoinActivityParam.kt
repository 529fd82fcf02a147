/*
 * Holds the inputs for casting a vote and turns them into the form fields the backend expects,
 * keyed CommKey and ForecastValue.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.ForecastValue

/**
 * 投票參數
 * @param commKey
 * @param forecastValue 看空或看多
 */
data class JoinActivityParam(val commKey: String, val forecastValue: ForecastValue){
    /**
     * 取得後端所需的參數
     * @return HashMap<String, String>
     */
    fun getPostParam(): HashMap<String, String> {
        val postParamMap = HashMap<String, String>()
        postParamMap["CommKey"] = commKey
        // The choice is sent as its value property converted to text.
        postParamMap["ForecastValue"] = forecastValue.value.toString()

        return postParamMap
    }
}
