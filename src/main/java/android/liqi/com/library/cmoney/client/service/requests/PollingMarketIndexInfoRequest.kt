/*
 * Polls tick data for a set of market indices kept in a map keyed by code. The request sends the
 * map's codes and the matching status codes as comma-separated query parameters, along with the
 * user's credentials. The Deserializer merges the reply into that same map instance and returns
 * it, so the caller's map is updated in place.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PollingMarketIndexInfoRequest(val data: HashMap<String, MarketIndexInfo>) :
        IISRequest.DataInterface<HashMap<String, MarketIndexInfo>> {

    override val body: String? = null
    override val headers: Map<String, String>? = null
    /**
     * These values are evaluated once, at construction, so the guid and token are the ones
     * UserService holds at that moment.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            "action" to IISRequest.Action.GET_INDEX_TICK_INFO.value,
            "commkeys" to data.toCommkeys(),
            "statusCodes" to data.toStatusCodes(),
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
    )
    /**
     * The deserializer keeps a reference to the caller's map, not a copy, and parsing writes into
     * it.
     */
    override val deserializer: ResponseDeserializable<HashMap<String, MarketIndexInfo>> = Deserializer(data)
    override val path: String = IISRequest.Path.INSTANTTRADING.value

    /**
     * Keys A and B give "A,B," and then "A,B" after the trailing comma is dropped; an empty map
     * gives an empty string.
     */
    private fun HashMap<String, MarketIndexInfo>.toCommkeys(): String {
        val builder = StringBuilder()
        keys.forEach {
            builder.append("$it,")
        }
        var commkeys = builder.toString()
        commkeys = commkeys.dropLast(1)

        return commkeys
    }


    /**
     * Keys and values come from the same unchanged HashMap in the same entry order, so the status
     * codes line up by position with the commkeys.
     */
    private fun HashMap<String, MarketIndexInfo>.toStatusCodes(): String {
        val builder = StringBuilder()
        values.forEach {
            builder.append("${it.statusCode},")
        }

        var statusCodes = builder.toString()
        statusCodes = statusCodes.dropLast(1)

        return statusCodes
    }

    class Deserializer(val data: HashMap<String, MarketIndexInfo>) : IISResponseDeserializable<HashMap<String, MarketIndexInfo>> {
        override fun deserialize(content: String): HashMap<String, MarketIndexInfo> {
            val serverData = Gson().fromJson(content, DataFromServer::class.java)
            serverData.tickInfoSet.forEach {
                // Codes the server sends that are not in the map are skipped by the null-safe
                // calls.
                // Points are keyed by time, so a repeated time replaces the older point instead of
                // adding a second one.
                data[it.code]?.chartDataMap?.putAll(it.rowChartData.map { it.time to it }.toMap())
                data[it.code]?.processInfoUpdate(it)
                // Set after the update, which copies the tick's own isMarketClose (not in the tick's JSON)
                data[it.code]?.isMarketClose = serverData.isMarketClose
            }
            // This returns the same map passed to the constructor, now holding the merged points
            // and updated fields.
            return data
        }

        /**
         * The reply holds one IsMarketClosed flag for the whole response, and it is copied onto
         * every matched index.
         */
        private class DataFromServer(
                @SerializedName("IsMarketClosed")
                var isMarketClose: Boolean = false,
                @SerializedName("TickInfoSet")
                val tickInfoSet: ArrayList<MarketIndexInfo>
        )
    }


}
