/*
 * Requests the chip status data set with no inputs and turns each row of the reply's Data array
 * into a Data3750389. The params never change, so every instance sends the same request. The
 * nested Deserializer parses the reply with Gson and reads each row's cells by fixed position. It
 * turns six flag cells and the last cell into booleans by comparing them with "1"; all other cells
 * stay strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data3750389
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo3750389Request : IISRequest.DataInterface<ArrayList<Data3750389>> {
    /**
     * One Deserializer per request object, reused for its reply.
     */
    override val deserializer: ResponseDeserializable<ArrayList<Data3750389>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * ParamStr here is a fixed string with no caller values, and the key sent is AssignSPID rather
     * than AssignID.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to IISRequest.DtNo.CHIP_STATUS.code,
                "ParamStr" to "SPMode=0;DTMode=0;",
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
        )

    /**
     * No body is sent; every input travels in params.
     */
    override val body: String?
        get() = null

    /**
     * Holds no state; a fresh Gson is created on each call.
     */
    class Deserializer : IISResponseDeserializable<ArrayList<Data3750389>> {

        override fun deserialize(content: String): ArrayList<Data3750389>? {
            // Gson returns null for empty content, and the asJsonObject call on the next line then
            // throws a NullPointerException.
            val jsonObj = Gson().fromJson(content, JsonElement::class.java)
            // asJsonObject throws IllegalStateException when the top level of the reply is not a
            // JSON object, for example a bare array.
            val data = jsonObj.asJsonObject.getAsJsonArray("Data")
            val list = arrayListOf<Data3750389>()
            data.forEach {
                val array = it.asJsonArray
                // Cells are read by fixed position and not in index order: flags come from 25 to
                // 30, other fields from 2 to 19 and from 31 to 44. Each row needs at least 45 cells
                // or this throws. Cells 1, 7, 12 to 14, 18 and 20 to 24 are never read.
                val stockNo = array[0].asString
                // A flag is true only for the exact string "1", so "0", "", "true" and " 1" all
                // give false.
                val kindStock = array[28].asString == "1"
                val kindOption = array[25].asString == "1"
                val kindETF = array[26].asString == "1"
                val kindBDR = array[29].asString == "1"
                val kindWarrant = array[27].asString == "1"
                val kindDDR = array[30].asString == "1"
                val printMaterialDate = array[2].asString
                val loanBeginDate = array[3].asString
                val specificityBeginDate = array[4].asString
                val cDeliveryDate = array[5].asString
                val stockBorrowEndDate = array[6].asString
                val stockBorrowBalanceNotEnoughInLoanRatio = array[17].asString
                val stockBorrowBalanceNotEnoughInDirectRatioQuota = array[8].asString
                val stockBorrowDaysDirectLimit = array[16].asString
                val discount = array[9].asString
                val discountLimit = array[10].asString
                val stockBorrowDaysLoanLimit = array[15].asString
                val deliveryNoPaymentForShortDeliveryRatio = array[11].asString
                val loanDelayFee = array[19].asString
                // The first twenty arguments are positional, so their order must match the
                // constructor's leading parameters. That order differs from cell order: cell 17 is
                // passed before cell 8. The remaining arguments are passed by name.
                list.add(Data3750389(
                        stockNo,
                        kindStock,
                        kindOption,
                        kindETF,
                        kindBDR,
                        kindWarrant,
                        kindDDR,
                        printMaterialDate,
                        loanBeginDate,
                        specificityBeginDate,
                        cDeliveryDate,
                        stockBorrowEndDate,
                        stockBorrowBalanceNotEnoughInLoanRatio,
                        stockBorrowBalanceNotEnoughInDirectRatioQuota,
                        stockBorrowDaysDirectLimit,
                        discount,
                        discountLimit,
                        stockBorrowDaysLoanLimit,
                        deliveryNoPaymentForShortDeliveryRatio,
                        loanDelayFee,
                        // The chip, net buy/sell, PE, revenue and capital values the pick lists show
                        recent1DaySCR = array[31].asString,
                        recent5DaySCR = array[32].asString,
                        recent10DaySCR = array[33].asString,
                        recent20DaySCR = array[34].asString,
                        recent60DaySCR = array[35].asString,
                        recent1DayInvestmentTrustNetBuySell = array[36].asString,
                        recent10DayInvestmentTrustNetBuySell = array[37].asString,
                        recent1DayforeignInvestorsNetBuySell = array[38].asString,
                        recent10DayforeignInvestorsNetBuySell = array[39].asString,
                        recent4SeasonPERatio = array[40].asString,
                        monthIncomesYoY = array[41].asString,
                        monthIncomesYoYAccumulation = array[42].asString,
                        shareCapitalIn100M = array[43].asString,
                        isGreenForest = array[44].asString == "1"))
            }
            // Every row is kept, in reply order, because there is no filter like the date check in
            // the index request.
            return list
        }

    }
}
