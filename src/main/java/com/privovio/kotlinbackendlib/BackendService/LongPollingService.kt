/*
 * Builds OkHttp calls that poll the server's instant-trading and chat-room handlers with keys and
 * status codes. Each method joins setting.serverUrl, a handler path with its action, the shared
 * setting.getParam query string and its own arguments into one GET URL. It then wraps the
 * Tools.httpGet request in okHttpClient.newCall. The Call is returned unexecuted, so the caller
 * must execute or enqueue it, and since an OkHttp Call runs only once, each poll needs a new call.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class LongPollingService(val okHttpClient: OkHttpClient, val setting: BackendService.BackendServiceSetting) {

    fun getNewTickInfo(commkeys: String, statusCodes: String): Call {
        val url =
            setting.serverUrl +
                    "MobileService/ashx/InstantTrading/InstantTrading.ashx?action=GetNewTickInfo&" +
                    setting.getParam + "&commkeys=" + commkeys + "&statusCodes=" + statusCodes
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    /**
     * The commkeys argument goes out under the singular query key commkey, unlike getNewTickInfo
     * and getIndexTickInfo, which use commkeys.
     */
    fun getStockInstantData(commkeys: String, statusCodes: String): Call {
        val url =
            setting.serverUrl +
                    "MobileService/ashx/InstantTrading/InstantTrading.ashx?action=GetStockInstantData&" +
                    setting.getParam + "&commkey=" + commkeys + "&statusCodes=" + statusCodes
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    fun getIndexTickInfo(commkeys: String, statusCodes: String): Call {
        val url =
            setting.serverUrl +
                    "MobileService/ashx/InstantTrading/InstantTrading.ashx?action=getindextickinfo&" +
                    setting.getParam + "&commkeys=" + commkeys + "&statusCodes=" + statusCodes
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    /**
     * Targets the separate internationaltrading.ashx handler with a lowercase path and the
     * singular statuscode key.
     */
    fun getInternationalTicks(commkey: String, statusCode: String): Call {
        val url =
            setting.serverUrl +
                    "mobileservice/ashx/instanttrading/internationaltrading.ashx?action=getinternationalticks&" +
                    setting.getParam + "&commkey=" + commkey + "&statuscode=" + statusCode
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    /**
     * The single roomId is sent under the plural roomIds key, and both Ints are appended in
     * decimal, e.g. room 12 and code 3 give roomIds=12&statusCodes=3.
     */
    fun getNewMessage(roomId : Int, statusCodes : Int): Call {
        val url = setting.serverUrl + "CMTalk/Ashx/polling.ashx?action=GetRoomNewMsgInfo&" + setting.getParam + "&roomIds=" +
                roomId  +"&statusCodes=" + statusCodes
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

}
