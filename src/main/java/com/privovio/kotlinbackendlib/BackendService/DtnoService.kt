/*
 * Builds POST calls for K-line data and the latest basic info on the DtnoService API, each merging
 * request fields with the session keys from the settings.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.DtnoService.GetLastestBasicInfoService
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class DtnoService(
    val okHttpClient: OkHttpClient,
    val setting : BackendService.BackendServiceSetting
) {
    fun getKLineData(commkey: String, timeRange: Int, number: Int): Call {

        val actionUrl: String = setting.serverUrl + "DtnoService/api/KLine/GetKLine"

        val param = HashMap<String, String>()
        param["Commkey"] = commkey
        // Both integers are sent as decimal text, so timeRange 5 becomes "5"; the session keys
        // added afterwards use different names, so none of them replaces these.
        param["TimeRangeType"] = timeRange.toString()
        param["Number"] = number.toString()


        param.putAll(setting.getPostParam())

        val httpPost = Tools.httpPost(actionUrl, param)
        return okHttpClient.newCall(httpPost)
    }

    fun getLastestBasicInfo(parameter: GetLastestBasicInfoService.Param) : Call{
        val actionUrl: String = setting.serverUrl + "DtnoService/api/HistoryData/GetLatestBasicInfo"

        val param = HashMap<String, String>()
        // The parameter object supplies all commkeys as one string value under a single Commkeys
        // field.
        param["Commkeys"] = parameter.getCommkeysStr()

        param.putAll(setting.getPostParam())

        val httpPost = Tools.httpPost(actionUrl, param)
        return okHttpClient.newCall(httpPost)
    }
}
