/*
 * Builds a chart-data request for one commodity key and one K-line time range, and parses the JSON
 * reply into a typed list. The params getter chooses a DtNo and a ParamStr for the range, then
 * adds the app id and the current guid and auth token from UserService; the body is always null.
 * The Deserializer is given the same range and parses the "Data" array with a Gson set up for that
 * range's chart subtype.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.EnumHelper

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetInternationalChartRequest(val commkey: String,
                                   val chartType: EnumHelper.KLineTimeRange): IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.InternationalChart>>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a getter, so the list is built again on each access and guid and authToken are read
     * at that moment, not when the request is constructed.
     */
    override val params: List<Pair<String, Any?>>
        get() = arrayListOf<Pair<String, Any?>>().apply {
            add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            // Each of the three when expressions over chartType (here, in ParamStr and in the
            // Deserializer) covers every range, so adding a range constant means adding a branch
            // to all three.
            add(Pair("DtNo", when (chartType) {
                EnumHelper.KLineTimeRange.DAY -> "5212869"
                EnumHelper.KLineTimeRange.WEEK -> "5212872"
                EnumHelper.KLineTimeRange.MONTH -> "5212878"
            }))
            add(Pair("ParamStr", when (chartType) {
                // ParamStr is a single semicolon-terminated key=value string; with commkey "ABC"
                // and DAY it starts "AssignID=ABC;DTMode=0;".
                EnumHelper.KLineTimeRange.DAY -> "AssignID=$commkey;DTMode=0;DTRange=750;DTOrder=2;MajorTable=M029;MTPeriod=0;"
                EnumHelper.KLineTimeRange.WEEK -> "AssignID=$commkey;DTMode=0;DTRange=250;DTOrder=2;MajorTable=M332;MTPeriod=0;"
                EnumHelper.KLineTimeRange.MONTH -> "AssignID=$commkey;DTMode=0;DTRange=100;DTOrder=2;MajorTable=M333;MTPeriod=2;"
            }))
            add(Pair("FilterNo", 0))
            add(Pair("AppId", IISRequest.appId))
            add(Pair("Guid", UserService.instance.guid))
            add(Pair("AuthToken", UserService.instance.authToken))
        }
    override val body: String?
        get() = null
    /**
     * Created once from the constructor's chartType, so the parser always expects the same range
     * the params asked for.
     */
    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.InternationalChart>>> = Deserializer(chartType)

    class Deserializer(private val chartType: EnumHelper.KLineTimeRange): ResponseDeserializable<ApiResult<ArrayList<DtNoObject.InternationalChart>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.InternationalChart>> {
            // The reply must be a JSON object at top level; any other shape makes asJsonObject
            // throw instead of returning Fail.
            val json = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            if (json.has("Data")) {
                // "Data" must be a JSON array, or asJsonArray throws.
                val data = json["Data"].asJsonArray
                // Each branch pairs a list type token of one subtype with a Gson that has that
                // subtype's own Deserializer registered, so element parsing follows the range.
                val (type, gson) = when (chartType) {
                    EnumHelper.KLineTimeRange.DAY -> Pair(object : TypeToken<ArrayList<DtNoObject.InternationalChart.DailyChart>>() {}.type, GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.DailyChart::class.java, DtNoObject.InternationalChart.DailyChart.Deserializer()).create())
                    EnumHelper.KLineTimeRange.WEEK -> Pair(object : TypeToken<ArrayList<DtNoObject.InternationalChart.WeeklyChart>>() {}.type, GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.WeeklyChart::class.java, DtNoObject.InternationalChart.WeeklyChart.Deserializer()).create())
                    EnumHelper.KLineTimeRange.MONTH -> Pair(object : TypeToken<ArrayList<DtNoObject.InternationalChart.MonthlyChart>>() {}.type, GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.MonthlyChart::class.java, DtNoObject.InternationalChart.MonthlyChart.Deserializer()).create())
                }
                return ApiResult.Success<ArrayList<DtNoObject.InternationalChart>>(gson.fromJson(data, type))
            }
            // Reached only when the "Data" key is absent; an empty array still yields Success with
            // an empty list.
            return ApiResult.Fail(-1, "Failed")
        }
    }
}
