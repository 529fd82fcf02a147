/*
 * Builds unexecuted OkHttp calls for the night market monitor API. It covers notifications for one
 * commKey, the daily index, reading and updating the push condition, and the national product
 * list. Each URL carries setting.guid and setting.authToken as path segments after the endpoint,
 * so both must be set before any method is called.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class NightMarketMonitorService(private val okHttpClient: OkHttpClient, val setting: BackendService.BackendServiceSetting) {

    /**
     * commKey becomes the last path segment, after the guid and the token.
     */
    fun getNotifications(commKey: String): Call {
        val url = setting.serverUrl +
                "NightMarketMonitor/api/Monitor/Notifications/${setting.guid}/${setting.authToken}/$commKey"
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    fun getIndexDaily(): Call {
        val url = setting.serverUrl +
                "NightMarketMonitor/api/index/indexdaily/${setting.guid}/${setting.authToken}"
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    fun getCondition(): Call {
        val url = setting.serverUrl +
                "NightMarketMonitor/api/push/getconditionv2/${setting.guid}/${setting.authToken}"
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    fun putCodition(isNotifyOn: Boolean): Call {
        val url = setting.serverUrl +
                "NightMarketMonitor/api/push/updatecondition/${setting.guid}/${setting.authToken}"
        // The PUT body is the Boolean's text, so enabling notifications sends the string true and
        // disabling sends false.
        val request = Tools.httpPut(url, isNotifyOn.toString())
        return okHttpClient.newCall(request)
    }

    fun getNationalProductList(): Call {
        val url = setting.serverUrl +
                "NightMarketMonitor/api/monitor/nationalproductlist/${setting.guid}/${setting.authToken}"
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

}
