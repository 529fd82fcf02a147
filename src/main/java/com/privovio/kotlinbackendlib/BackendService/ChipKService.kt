/*
 * Builds GET calls to the ChipK data handler. The public methods feed getChipKData a fixed fundId
 * and a params value built from the trade date, while getLastTradeDate sends fundId 9 with no
 * params key.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class ChipKService (
    val okHttpClient: OkHttpClient,
    val setting : BackendService.BackendServiceSetting
){
    fun getLastTradeDate(): Call {
        val actionUrl = setting.serverUrl + "chipk/ashx/ChipK.ashx?action=GetChipKData&fundId=9&&" + setting.getGetParam()
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

    private fun getChipKData(fundId: Int, params: String): Call {
        val actionUrl =
            setting.serverUrl + "chipk/ashx/ChipK.ashx?action=GetChipKData&fundId=" + fundId + "&params=" + params + "&&" + setting.getGetParam()
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

    fun getStockBaseInfo(lastTradeDate: String): Call {
        // The date gets a "_1" suffix, so "D" becomes params "D_1", while
        // getRecentStockDataFromService passes the date unchanged.
        return getChipKData(157, "" + lastTradeDate + "_1")
    }

    fun getRecentStockDataFromService(lastTradeDate: String): Call {
        return getChipKData(65, "" + lastTradeDate)
    }
}
