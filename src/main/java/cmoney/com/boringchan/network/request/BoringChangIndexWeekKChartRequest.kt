/*
 * Builds a GETDTNODATA request for the weekly K chart of one index, given by indexId. Path, body
 * and deserializer are fixed at construction. params is a getter that rebuilds its list on every
 * read, with a fixed DtNo and a ParamStr holding indexId.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import com.github.kittinunf.fuel.core.ResponseDeserializable

class BoringChangIndexWeekKChartRequest(private val indexId: String)
    :  IISRequest.DataInterface<String> {
    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any>> get() {
        // ParamStr packs several key=value fields into one string separated by ';', and indexId is
        // inserted exactly as given.
        return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "8746810",
                "ParamStr" to "AssignID=$indexId;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M254;MTPeriod=0;",
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
        )
    }
    override val body: String? = null
    override val deserializer: ResponseDeserializable<String> = Deserializer()

    class Deserializer : IISResponseDeserializable<String> {
        // Returns the response text unchanged, so the request yields the raw string.
        override fun deserialize(content: String): String = content
    }
}
