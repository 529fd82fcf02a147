/*
 * Describes one server query for a numbered data table and how to read its answer. The query is
 * sent to a fixed path with fixed query parameters plus the current user's credentials, and it has
 * no body. Its deserializer turns the reply's JSON "Data" rows into a list of typed records. A
 * caller reads path, params and body to build the call, then passes the response text to the
 * deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Ties the request's result type to a list of Data6274632 records, so the deserializer below must
 * produce exactly that list.
 */
class GetDtNo6274632Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data6274632>> {
    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * This is a getter rather than a stored value, so each access builds a new list and reads guid
     * and authToken from UserService.instance at that moment. A credential change after this
     * object is created still reaches the next call.
     */
    override val params: List<Pair<String, Any?>> get() = listOf(
        Pair("action", IISRequest.Action.GETDTNODATA.value),
        Pair("DtNo", "6274632"),
        Pair("ParamStr", "SPMode=0;DTMode=0;"),
        Pair("AssignSPID", ""),
        Pair("KeyMap", ""),
        Pair("FilterNo", 0),
        Pair("AppId", IISRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken)
    )
    /**
     * No body is sent; everything the server receives travels in params.
     */
    override val body: String? = null
    /**
     * One Deserializer is created with each request object and holds no state between calls.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6274632>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6274632>> {
        // Expects a top-level JSON object whose "Data" member is an array of arrays. A non-object
        // reply throws at asJsonObject. A reply with no "Data" member makes getAsJsonArray return
        // null, so the forEach call fails with a NullPointerException.
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6274632> {
            // Collects the rows that pass the length check.
            val result = ArrayList<DtNoObject.Data6274632>()

            Gson().fromJson(content, JsonElement::class.java).asJsonObject
                .getAsJsonArray("Data")
                .forEach {
                    // Every row must itself be a JSON array; any other element throws here.
                    val list = it.asJsonArray

                    // Skip rows too short to hold every column read below (up to index 96)
                    if (list.size() < 97) return@forEach

                    // Columns are read by fixed index, not in order, and each cell is read with
                    // asString, so a JSON null cell throws. Numeric cells that fail to parse
                    // become null instead of throwing. For example, "12.5" gives 12.5 and "" gives
                    // null. Amount, QtrDate and Rank use toIntOrNull, so a cell such as "12.0" or
                    // "1,000" becomes null for them.
                    result.add(
                        DtNoObject.Data6274632(
                            Id = list[0].asString,
                            Name = list[1].asString,
                            ClosePrice = list[2].asString.toDoubleOrNull(),
                            BuySellRatio = list[73].asString.toDoubleOrNull(),
                            ChangeValue = list[3].asString.toDoubleOrNull(),
                            Amount = list[4].asString.toIntOrNull(),
                            QtrDate = list[95].asString.toIntOrNull(),
                            Rank = list[96].asString.toIntOrNull(),
                            PE = list[24].asString.toDoubleOrNull(),
                            PS = list[25].asString.toDoubleOrNull(),
                            PBR = list[39].asString.toDoubleOrNull(),
                            ROA = list[93].asString.toDoubleOrNull(),
                            ROE = list[94].asString.toDoubleOrNull(),
                            BalanceRatio = list[81].asString.toDoubleOrNull(),
                            BQuickRatio = list[82].asString.toDoubleOrNull(),
                            BCurrentRatio = list[83].asString.toDoubleOrNull(),
                            BLiabilities = list[84].asString.toDoubleOrNull(),
                            IncomeOP = list[89].asString.toDoubleOrNull(),
                            IncomeP = list[90].asString.toDoubleOrNull(),
                            IncomeNP = list[91].asString.toDoubleOrNull(),
                            EPS = list[92].asString.toDoubleOrNull(),
                            RankB = list[65].asString.toDoubleOrNull(),
                            RankOP = list[66].asString.toDoubleOrNull(),
                            RankNP = list[67].asString.toDoubleOrNull(),
                            RankClose = list[68].asString.toDoubleOrNull(),
                            RankChange = list[69].asString.toDoubleOrNull(),
                            RankROA = list[70].asString.toDoubleOrNull(),
                            RankROE = list[71].asString.toDoubleOrNull(),
                            RankBuy = list[72].asString.toDoubleOrNull(),
                            RankR = list[77].asString.toDoubleOrNull(),
                            RankQ = list[78].asString.toDoubleOrNull(),
                            RankNetPB = list[79].asString.toDoubleOrNull(),
                            RankEPS = list[80].asString.toDoubleOrNull(),
                            RankR5 = list[85].asString.toDoubleOrNull(),
                            RankR10 = list[86].asString.toDoubleOrNull(),
                            RankOperating = list[87].asString.toDoubleOrNull(),
                            RankCompany = list[88].asString.toDoubleOrNull(),
                            DividendYear = list[33].asString.toDoubleOrNull(),
                            DividendY1 = list[34].asString.toDoubleOrNull(),
                            DividendY2 = list[35].asString.toDoubleOrNull(),
                            DividendY3 = list[36].asString.toDoubleOrNull(),
                            M3 = list[47].asString.toDoubleOrNull(),
                            M6 = list[48].asString.toDoubleOrNull(),
                            M9 = list[49].asString.toDoubleOrNull(),
                            Y1 = list[50].asString.toDoubleOrNull(),
                            DividendM = list[26].asString.toDoubleOrNull(),
                            M1 = list[42].asString.toDoubleOrNull(),
                            OneYearPER = list[43].asString.toDoubleOrNull(),
                            YearShow = list[18].asString.toDoubleOrNull(),
                            Year1 = list[19].asString.toDoubleOrNull(),
                            Year2 = list[20].asString.toDoubleOrNull(),
                            QShow = list[23].asString.toDoubleOrNull()
                        )
                    )
                }

            // Rows keep their server order, minus the skipped short rows. An empty "Data" array
            // gives an empty list.
            return result
        }
    }
}
