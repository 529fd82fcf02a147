/*
 * Describes a request for a picture of one stock, sent to the MOBILECODE path with the
 * GET_STOCK_PICTURE action. The `Deserializer` returns only the "Image" member of the reply as a
 * string.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlin.Pair

class StockPictureRequest(stockId:String, pictureType:PictureType): IISRequest.DataInterface<String> {

    /**
     * Each `code` is sent as the picturetype parameter, for example `DAY_K` sends 2.
     */
    enum class PictureType(val code:Int){
        TREND_CHART(1), DAY_K(2), WEEK_K(3), MONTH_K(4), RECOVER_DAY_K(6)
    }

    /**
     * The guid and token are read from `UserService` once, when the request is built, so later
     * changes to them do not reach this object.
     */
    override val params = listOf(
        Pair("action", IISRequest.Action.GET_STOCK_PICTURE.value),
        Pair("appId", IISRequest.appId),
        Pair("guid", UserService.instance.guid),
        Pair("authtoken", UserService.instance.authToken),
        Pair("stockid", stockId),
        Pair("picturetype", pictureType.code)
    )

    override var body: String? = null
    override val deserializer = Deserializer()
    override val path: String = IISRequest.Path.MOBILECODE.value

    class Deserializer: IISResponseDeserializable<String> {
        override fun deserialize(content: String): String? {
            // Null is returned when the parse gives null or the object has no "Image" member.
            return JsonObjectDeserializer().deserialize(content)?.get("Image")?.asString
        }
    }

}
