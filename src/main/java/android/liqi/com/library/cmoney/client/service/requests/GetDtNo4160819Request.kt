package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray

/**
 * Request for the DtNo 4160819 table of one code; each Data row becomes a Data4160819 with date,
 * security code, name, five-day average, close and the four net buy/sell figures.
 */
class GetDtNo4160819Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4160819>> {

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any>>
        get() = mutableListOf<Pair<String, Any>>().apply {
            add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            add(Pair("DtNo", "4160819"))
            add(Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=${code};"))
            // Unlike the other DtNo requests here, the blank parameter is named AssignSPID rather
            // than AssignID.
            add(Pair("AssignSPID", ""))
            add(Pair("KeyMap", ""))
            add(Pair("FilterNo", 0))
        }

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4160819>> = Deserializer()


    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4160819>> {

        // Returns an empty list when Data is empty and throws when Data is missing or a row is too
        // short.
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4160819>? {

            // turn to json object
            val jsonObj = JsonObjectDeserializer().deserialize(content)!!

            val dataJsonArray: JsonArray = jsonObj.getAsJsonArray("Data")

            // collect all data to list
            val arrayList: ArrayList<DtNoObject.Data4160819> = ArrayList()

            dataJsonArray.forEach {

                val jsonArray = it.asJsonArray

                // 交易日期
                val date = jsonArray[0].asString.toDate("yyyyMMdd") ?: return@forEach

                val securitiesCode = jsonArray[1].asString
                val securitiesName = jsonArray[2].asString
                val priceAverage5 = jsonArray[3].asString
                // Close comes from column seven and the four net buy/sell figures from columns
                // eight to eleven; columns four to six are not read, yet every row must have twelve
                // cells.
                val close = jsonArray[7].asString

                arrayList.add(DtNoObject.Data4160819(
                        date = date,
                        securitiesCode = securitiesCode,
                        securitiesName = securitiesName,
                        priceAverage5 = priceAverage5,
                        close = close,
                        major = jsonArray[8].asString,
                        corporation = jsonArray[9].asString,
                        bigInvestors = jsonArray[10].asString,
                        smallInvestors = jsonArray[11].asString
                ))

            }

            return arrayList
        }

    }

}
