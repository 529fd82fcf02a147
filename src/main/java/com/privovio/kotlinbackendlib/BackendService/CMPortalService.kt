/*
 * Builds unexecuted OkHttp calls for the portal's stock-picking, additional-information and
 * bull/bear guessing endpoints. Each method appends a fixed path to setting.serverUrl and fills a
 * new map with the session keys from setting.getPostParam(). It then adds any request-specific
 * fields and hands the URL and map to Tools.httpPost to get the Request. Because the settings are
 * read inside each method, a call built after login or logout carries the session values current
 * at that moment. Paths are sent with the casing written here: the first four use lowercase
 * "cmportal" and the rest use "CMPortal".
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.AskMemberForecastStatusParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.AskMemberLastForecastInfoParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetActivityNowInfoParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetMemberPerformanceParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetPersonActivityHistoryParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetRankingParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.JoinActivityParam
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class CMPortalService (
    val okHttpClient: OkHttpClient,
    val setting : BackendService.BackendServiceSetting
){
    fun getMonitorStockList(): Call {
        // Takes no input, so the body holds only the guid, authToken and appid keys.
        val actionUrl = setting.serverUrl + "cmportal/api/pickstock/gettarget/"
        val param = HashMap<String,String>()
        param.putAll(setting.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,param)
        // newCall only prepares the request; nothing is sent until the caller runs execute() or
        // enqueue() on the returned Call.
        return okHttpClient.newCall(httpPost)
    }

    fun getMonitorAllCondition(): Call {
        val actionUrl = setting.serverUrl + "cmportal/api/pickstock/getsignals/"
        val param = HashMap<String,String>()
        param.putAll(setting.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,param)
        return okHttpClient.newCall(httpPost)
    }

    fun getDisplayInfoFieldData( settingId: Int): Call {
        val actionUrl = setting.serverUrl + "cmportal/api/additionalinformation/getadditionalInfo/"
        val param = HashMap<String,String>()
        param.putAll(setting.getPostParam())
        // SettingId goes in after the session keys and, being a different key, never replaces
        // them; for example, settingId 12 is sent as "12".
        param["SettingId"] = settingId.toString()
        val httpPost = Tools.httpPost(actionUrl ,param)
        return okHttpClient.newCall(httpPost)
    }

    fun getGroupAdditionalData(): Call {
        val actionUrl = setting.serverUrl + "cmportal/api/additionalinformation/getdanielgroup"
        val param = HashMap<String,String>()
        param.putAll(setting.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,param)
        return okHttpClient.newCall(httpPost)
    }

    fun getRanking(param: GetRankingParam): Call {
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/GetRanking"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        // The request object's fields are merged second, so if its map held guid, authToken or
        // appid it would replace the session value, since a HashMap keeps the last put.
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun getMemberPerformance(param: GetMemberPerformanceParam): Call {
        // The request object supplies its own fields through its getPostParam(), which is read
        // once each time this method builds a Call.
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/GetMemberPerformance"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun getActivitiesBaseInfo(): Call {
        // Like the first two calls, the body carries only the session keys.
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/GetActivitiesBaseInfo"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun getPersonActivityHistory(param: GetPersonActivityHistoryParam): Call {
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/GetPersonActivityHistory"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun getActivityNowInfo(param: GetActivityNowInfoParam): Call {
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/GetActivityNowInfo"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun askMemberForecastStatus(param: AskMemberForecastStatusParam): Call {
        // Each call from here on follows the getRanking pattern, and only the path and the request
        // type differ.
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/AskMemberForecastStatus"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun askMemberLastForecastInfo(param: AskMemberLastForecastInfoParam): Call {
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/AskMemberLastForecastInfo"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        return okHttpClient.newCall(httpPost)
    }

    fun joinActivity(param: JoinActivityParam): Call {
        val actionUrl = setting.serverUrl + "CMPortal/api/GuessBullBear/JoinActivity"
        val httpParam = HashMap<String,String>()
        httpParam.putAll(setting.getPostParam())
        httpParam.putAll(param.getPostParam())
        val httpPost = Tools.httpPost(actionUrl ,httpParam)
        // An OkHttp Call runs only once, so a retry needs a fresh Call from this method, which
        // also picks up the current session values.
        return okHttpClient.newCall(httpPost)
    }
}
