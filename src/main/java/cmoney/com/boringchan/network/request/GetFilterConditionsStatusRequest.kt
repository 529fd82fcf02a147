/*
 * Builds the form-encoded query for long or short condition status and parses its JSON reply into
 * a GetSymbolsConditionStatusResult. The params getter picks the bull or bear action from
 * longOrShort, and Deserializer, built with the same value, parses TickInfoSet entries as
 * LongSymbol or ShortSymbol to match. After parsing, Deserializer writes the overall status code
 * and each symbol's status code into the shared SymbolFilterStatusTable singleton, so handling a
 * reply changes app-wide state. ConditionsStatusDeserializer repeats only the array parsing, as a
 * Gson adapter, and leaves the table alone.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.text.TextUtils

import cmoney.com.boringchan.model.api.FilterConditionsStatus
import cmoney.com.boringchan.model.api.GetSymbolsConditionStatusResult
import cmoney.com.boringchan.network.request.BoringChanRequest.Action
import cmoney.com.boringchan.network.request.BoringChanRequest.DataInterface
import cmoney.com.boringchan.network.request.BoringChanRequest.Path
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.utils.Enums

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * 條件達成狀態
 */
class GetFilterConditionsStatusRequest(
    private val longOrShort: Enums.LongOrShort,
    private val monitorType: Int,
    private val allStatusCode: Int,
    private val commonKeys: ArrayList<String>?,
    private val statusCodes: ArrayList<String>?
) : DataInterface<GetSymbolsConditionStatusResult> {
    /**
     * No body is supplied; the request carries its data only through params.
     */
    override val body: String?
        get() = null
    /**
     * Built once from the constructor's longOrShort, so the parsing branch always matches the
     * action that params sends.
     */
    override val deserializer: ResponseDeserializable<GetSymbolsConditionStatusResult> = Deserializer(longOrShort)

    /**
     * A getter, so guid and authToken are read from UserService on each access rather than fixed
     * at construction. Null lists become empty strings, and non-null lists are comma-joined, e.g.
     * ["2330", "2317"] gives "2330,2317".
     */
    override val params: List<Pair<String, Any?>> get() {
        return listOf(
            "action" to if (longOrShort == Enums.LongOrShort.Long) Action.GET_BORING_CONDITION_BULL.value else Action.GET_BORING_CONDITION_BEAR.value,
            "monitorType" to monitorType,
            "allStatusCode" to allStatusCode,
            "commkeys" to if (commonKeys != null) TextUtils.join(",", commonKeys) else "",
            "statusCodes" to if (statusCodes != null) TextUtils.join(",", statusCodes) else "",
            "appId" to 9,
            "guid" to UserService.instance.guid,
            "authToken" to UserService.instance.authToken
        )
    }

    override val path: String = Path.COMMON_SERVICE.value

    /**
     * A new map is built on every access.
     */
    override val baseHeaders: Map<String, String> get() {
        return mutableMapOf(
            "Content-Type" to "application/x-www-form-urlencoded"
        )
    }

    class Deserializer(private val longOrShort: Enums.LongOrShort) :
        BoringChanResponseDeserializable<GetSymbolsConditionStatusResult> {
        override fun deserialize(content: String): GetSymbolsConditionStatusResult? {
            // A null parse result is turned into a NullPointerException, so callers see a failure
            // instead of a null result.
            val jsonObject = JsonObjectDeserializer().deserialize(content) ?: throw NullPointerException()
            val gson = Gson()
            // A missing TickInfoSet leaves the list empty, while a TickInfoSet that is not an
            // array makes asJsonArray throw.
            val asJsonArray = jsonObject.get("TickInfoSet")?.asJsonArray
            val list = arrayListOf<FilterConditionsStatus>()
            // map is used only for its side effect of filling list; its returned list is
            // discarded.
            asJsonArray?.map {
                if (longOrShort == Enums.LongOrShort.Long) {
                    list.add(gson.fromJson(it, FilterConditionsStatus.LongSymbol::class.java))
                } else {
                    list.add(gson.fromJson(it, FilterConditionsStatus.ShortSymbol::class.java))
                }
            }
            // These three keys are required: get returns null for an absent key, and calling
            // asBoolean or asInt on it throws.
            val result = GetSymbolsConditionStatusResult(
                isMarketClosed = jsonObject.get("IsMarketClosed").asBoolean,
                isSuccess = jsonObject.get("IsSuccess").asBoolean,
                allStatusCode = jsonObject.get("AllStatusCode").asInt,
                filterConditionsStatus = list
            )
            // The table is written only after the result is built, so a reply missing a required
            // key leaves the table unchanged.
            if (longOrShort == Enums.LongOrShort.Long) {
                SymbolFilterStatusTable.getInstance().longAllStatusCode = result.allStatusCode
                list.map {
                    SymbolFilterStatusTable.getInstance().setLongSymbolStatusCode(it.code, it.statusCode)
                }
            } else {
                SymbolFilterStatusTable.getInstance().shortAllStatusCode = result.allStatusCode
                list.map {
                    SymbolFilterStatusTable.getInstance().setShortSymbolStatusCode(it.code, it.statusCode)
                }
            }
            return result
        }
    }

    /**
     * Registered as a Gson adapter for a list field, it returns an empty list when json is null
     * and, unlike Deserializer, never updates SymbolFilterStatusTable.
     */
    class ConditionsStatusDeserializer(private val longOrShort: Enums.LongOrShort) :
        JsonDeserializer<ArrayList<FilterConditionsStatus>> {
        private val gson = Gson()
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ArrayList<FilterConditionsStatus> {
            val list = arrayListOf<FilterConditionsStatus>()
            json?.asJsonArray?.forEach {
                if (longOrShort == Enums.LongOrShort.Long) {
                    list.add(gson.fromJson(it, FilterConditionsStatus.LongSymbol::class.java))
                } else {
                    list.add(gson.fromJson(it, FilterConditionsStatus.ShortSymbol::class.java))
                }
            }
            return list
        }
    }
}
