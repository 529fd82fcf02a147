/*
 * Requests data set 3029257 for one index code over a number of days and turns the reply's Data
 * rows into Data3029257 objects. Only the index code, day count and date order vary, and they are
 * spliced into ParamStr. The nested Deserializer keeps rows whose first cell parses as a yyyyMMdd
 * date and copies the next twelve cells as strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data3029257
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo3029257Request(private val indexCode:String,
                            private val dataDays:Int,
                            private val dateOrder: DateOrder):IISRequest.DataInterface<ArrayList<Data3029257>> {

    /**
     * Built once per request object and reused for its reply.
     */
    override val deserializer: ResponseDeserializable<ArrayList<Data3029257>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * A getter, so the list is rebuilt on each read; for indexCode "X" and dataDays 20, ParamStr
     * holds "AssignID=X;" and "DTRange=20;", and the rest of it is fixed.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "3029257",
                "ParamStr" to "AssignID=$indexCode;DTMode=0;DTRange=$dataDays;DTOrder=${dateOrder.code};MajorTable=M002;MTPeriod=0;MTDurationOP=2;",
                "AssignID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
        )
    /**
     * No body is sent; every input travels in params.
     */
    override val body: String?
        get() = null


    class Deserializer : IISResponseDeserializable<ArrayList<Data3029257>> {

        override fun deserialize(content: String): ArrayList<Data3029257>? {
            val jsonObj = JsonObjectDeserializer().deserialize(content)
            // The !! throws a NullPointerException when the inner deserializer returns null.
            val data = jsonObj!!.getAsJsonArray("Data")
            val list = arrayListOf<Data3029257>()
            data.forEach {
                val array = it.asJsonArray
                // A row whose first cell yields no date is dropped silently, not reported.
                val date = array[0].asString.toDate("yyyyMMdd")
                if (date != null) {
                    // Cells 1 to 12 go to the constructor in index order, so each kept row needs
                    // at least 13 cells or this throws.
                    val dateNo = array[1].asString
                    val dealerBuy = array[2].asString
                    val dealerSell = array[3].asString
                    val dealerDiff = array[4].asString
                    val dealerTotal = array[5].asString
                    val dealerRevisedBuy = array[6].asString
                    val dealerRevisedSell = array[7].asString
                    val dealerRevisedDiff = array[8].asString
                    val dealerRevisedTotal = array[9].asString
                    val investTrustBuy = array[10].asString
                    val investTrustSell = array[11].asString
                    val investTrustDiff = array[12].asString
                    list.add(Data3029257(date,
                            dateNo,
                            dealerBuy,
                            dealerSell,
                            dealerDiff,
                            dealerTotal,
                            dealerRevisedBuy,
                            dealerRevisedSell,
                            dealerRevisedDiff,
                            dealerRevisedTotal,
                            investTrustBuy,
                            investTrustSell,
                            investTrustDiff))
                }
            }
            // Empty when Data has no rows or no row has a valid date.
            return list
        }

    }

}
