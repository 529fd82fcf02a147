/*
 * Builds a GETDTNODATA request for DtNo 4172860 for one code and turns the reply into monthly
 * income rows. The caller's code is placed only inside the ParamStr value, and the separate
 * AssignID pair is sent empty. The Deserializer walks the "Data" array of row arrays. It reads
 * each row's first cell as a yyyyMM month and keeps the next four cells as strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo4172860Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4172860>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4172860>> = GetDtNo4172860Request.Deserializer()

    /**
     * This is a getter, so the six pairs are rebuilt in this fixed order on every read and always
     * reflect the current code.
     */
    override val params: List<Pair<String, Any?>> get() {
        val action = "action" to IISRequest.Action.GETDTNODATA.value
        val dtNo = "DtNo" to "4172860"
        // For example, code "2330" gives "SPMode=0;DTMode=0;AssignID=2330;".
        val paramStr = "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};"
        val assignId = "AssignID" to ""
        val keyMap = "KeyMap" to ""
        val filterNo = "FilterNo" to 0

        return listOf(
            action,
            dtNo,
            paramStr,
            assignId,
            keyMap,
            filterNo
        )
    }

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4172860>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4172860>? {
            // A null parse result becomes a NullPointerException, so a malformed body fails
            // deserialize instead of yielding an empty list.
            val jsonObject = JsonObjectDeserializer().deserialize(content) ?: throw NullPointerException()

            val jsonArray = jsonObject.getAsJsonArray("Data")

            val data = arrayListOf<DtNoObject.Data4172860>()

            for (element in jsonArray) {
                val rowArray = element.asJsonArray

                val strDate = rowArray[0].asString

                // 無法取得日期
                val date = strDate.toDate("yyyyMM").let { it } ?: continue

                // Cells 1 to 4 are read by position with no size check, so a row shorter than five
                // cells throws rather than being skipped.
                val monthIncome = rowArray[1].asString
                val monthIncomeChangeRatio = rowArray[2].asString

                val monthIncomeGrowInYearRatio = rowArray[3].asString

                val totalMonthIncomeGrowRatio = rowArray[4].asString

                data.add(
                    DtNoObject.Data4172860(
                        month = date,
                        monthIncome = monthIncome,
                        monthIncomeChangeRatio = monthIncomeChangeRatio,
                        monthIncomeGrowInYearRatio = monthIncomeGrowInYearRatio,
                        totalMonthIncomeGrowRatio = totalMonthIncomeGrowRatio
                    )
                )
            }

            return data
        }
    }
}
