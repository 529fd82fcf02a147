/*
 * Builds a GETDTNODATA request for one stock's K chart, where chartType selects both the DtNo code
 * and the ParamStr. getDtNo and getParam each map chartType through their own when, and the params
 * getter calls both every time it is read. The response text is returned unchanged as a String.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import cmoney.com.boringchan.utils.Enums

import com.github.kittinunf.fuel.core.ResponseDeserializable

class BoringChangKChartRequest( private val stockID: String,  private val chartType: Enums.KChartType): IISRequest.DataInterface<String> {
    override val path: String = IISRequest.Path.GETDTNODATA.value

    private fun getDtNo(): String {
        // Neither this when nor the one in getParam has an else branch, so a new Enums.KChartType
        // case must be added to both or the code will not compile.
        return when (chartType) {
            Enums.KChartType.DAY -> BoringChanRequest.DtNo.DAY_K.code
            Enums.KChartType.WEEK -> BoringChanRequest.DtNo.WEEK_K.code
            Enums.KChartType.RECOVER_DAY_K -> BoringChanRequest.DtNo.RECOVER_DAY_K.code
            Enums.KChartType.RECOVER_WEE_K -> BoringChanRequest.DtNo.RECOVER_WEEK_K.code
        }
    }

    private fun getParam(): String {
        return when (chartType) {
            // Day types ask for DTRange=380 and week types for 150, and week types add MTPeriod=5
            // and MTDurationOP=2.
            Enums.KChartType.DAY -> "AssignID=$stockID;DTMode=0;DTRange=380;DTOrder=1;MajorTable=M002;MTPeriod=0;"
            // WEEK and RECOVER_WEE_K send an identical ParamStr, so only the DtNo code from
            // getDtNo tells them apart. For example, stockID "A1" with WEEK gives
            // "AssignID=A1;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M668;MTPeriod=5;MTDurationOP=2;".
            Enums.KChartType.WEEK -> "AssignID=$stockID;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M668;MTPeriod=5;MTDurationOP=2;"
            Enums.KChartType.RECOVER_DAY_K -> "AssignID=$stockID;DTMode=0;DTRange=380;DTOrder=1;MajorTable=M486;MTPeriod=0;"
            Enums.KChartType.RECOVER_WEE_K -> "AssignID=$stockID;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M668;MTPeriod=5;MTDurationOP=2;"
        }
    }
    override val params: List<Pair<String, Any>> get() {
        return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to getDtNo(),
                "ParamStr" to getParam(),
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
        )
    }
    override val body: String? = null
    override val deserializer: ResponseDeserializable<String> = Deserializer()

    class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String = content
    }
}
