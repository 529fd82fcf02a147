/*
 * Holds the Gson-mapped market-closed flag and per-target tick prices, seeds ticks from an id
 * list, and joins ids or status codes into comma-separated strings.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class TargetsInstantData(
        @SerializedName(value = "IsMarketClosed")
        var isMarketClose: Boolean = false,
        @SerializedName(value = "TickInfoSet")
        var tickInfoSet: ArrayList<TickInfo> = arrayListOf()
) {
    data class TickInfo(
            @SerializedName(value = "Commkey")
            var targetId: String = "",
            @SerializedName(value = "StatusCode")
            var statusCode: Int = 0,
            @SerializedName(value = "OpenPrice")
            var openPrice: Double = 0.0,
            @SerializedName(value = "HighestPrice")
            var highestPrice: Double = 0.0,
            @SerializedName(value = "LowestPrice")
            var lowestPrice: Double = 0.0
    )

    /**
     * Appends a zeroed TickInfo for each id without clearing the list, so a second call duplicates
     * entries.
     */
    fun createInitialTickInfoSet(idSet: List<String>) = apply {
        idSet.forEach { id ->
            tickInfoSet.add(TickInfo(targetId = id))
        }
    }

    /**
     * Ids "A" and "B" give "A,B," with a trailing comma; an empty set gives "".
     */
    fun getCommKeys() = StringBuilder().apply {
        tickInfoSet.forEach {
            append("${it.targetId},")
        }
    }.toString()

    /**
     * Same format as getCommKeys, so position n in both strings refers to the same tick.
     */
    fun getStatusCodes() = StringBuilder().apply {
        tickInfoSet.forEach {
            append("${it.statusCode},")
        }
    }.toString()

}
