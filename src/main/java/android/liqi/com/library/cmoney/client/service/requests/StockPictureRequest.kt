package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlin.Pair

/**
 * Credentials are read from UserService once, when the request is built, so later logins are not
 * seen.
 */
class StockPictureRequest(stockId:String, pictureType:PictureType): IISRequest.DataInterface<String> {

    /**
     * Codes skip 5; the server expects these exact values, so order changes are harmless but code
     * changes are not.
     */
    enum class PictureType(val code:Int){
        TREND_CHART(1), DAY_K(2), WEEK_K(3), MONTH_K(4), RECOVER_DAY_K(6)
    }

    private val params = listOf(
        Pair("action", IISRequest.Action.GET_STOCK_PICTURE.value),
        Pair("appId", IISRequest.appId),
        Pair("guid", UserService.instance.guid),
        Pair("authtoken", UserService.instance.authToken),
        Pair("stockid", stockId),
        Pair("picturetype", pictureType.code)
    )

    private var body: String? = null
    private val deserializer = Deserializer()
    private val path: String = IISRequest.Path.MOBILECODE.value

    override fun getParams(): List<Pair<String, Any>> {
        return this.params
    }

    override fun getBody(): String? {
        return this.body
    }

    override fun getDeserializer(): ResponseDeserializable<String> {
        return this.deserializer
    }

    override fun getPath(): String {
        return this.path
    }

    class Deserializer: IISResponseDeserializable<String> {
        /**
         * Returns null when the body is unparseable or has no Image field; asString fails if Image
         * is not a primitive.
         */
        override fun deserialize(content: String): String? {
            return JsonObjectDeserializer().deserialize(content)?.get("Image")?.asString
        }
    }

}
