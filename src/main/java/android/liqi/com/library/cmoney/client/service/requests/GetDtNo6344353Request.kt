/*
 * Builds the request for data table 6344353 for one code, and turns the JSON reply into dated EPS
 * and SDqType rows. The params getter puts the code into the semicolon-separated ParamStr. The
 * Deserializer walks the Data array and keeps the good rows in the order they arrive.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo6344353Request(val code: String): IISRequest.DataInterface<ArrayList<DtNoObject.Data6344353>>{

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6344353>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6344353>?
        {
            // The !! throws if JsonObjectDeserializer returns null, so a body it cannot read fails
            // the whole call instead of giving an empty list.
            val json = JsonObjectDeserializer().deserialize(content)!!

            val dataArr = json.getAsJsonArray("Data")
            val result = arrayListOf<DtNoObject.Data6344353>()
            dataArr.forEach {
                val arr = it.asJsonArray
                // Each row holds exactly date, EPS and SDqType
                if(arr.size()!=3) return@forEach

                // If toDate gives null for the first cell, the let skips the whole row. Number
                // cells fall back to 0f instead, so a row with a valid date, EPS "abc" and SDqType
                // "2" is kept with EPS 0 and SDqType 2.
                arr[0].asString.toDate("yyyyMMdd")?.let { date ->
                    val EPS = arr[1].asString.toFloatOrNull() ?: 0f
                    val SDqType = arr[2].asString.toFloatOrNull() ?: 0f
                    result.add(
                            DtNoObject.Data6344353(
                                    date = date,
                                    EPS = EPS,
                                    SDqType = SDqType
                            )
                    )
                }
            }
            return result
        }

    }

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "6344353"),
                Pair("ParamStr", "AssignID=${code};DTMode=0;DTRange=72;DTOrder=1;MajorTable=M002;MTPeriod=6;MTDurationOP=2;"),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0)
        )

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6344353>> = Deserializer()

}
