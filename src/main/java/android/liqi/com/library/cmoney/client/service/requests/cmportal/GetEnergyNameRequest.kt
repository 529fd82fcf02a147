/*
 * Builds the CMPortal request that fetches two sets of energy names and turns the reply into an
 * ApiResult. The JSON body is fixed when the object is built: AppId, plus Guid and AuthToken,
 * which fall back to UserService.instance when not given. A non-null host replaces the inherited
 * base path. The nested Deserializer reads the reply as a JSON array of rows. It turns the first
 * four strings of rows 0 and 2 into two EnergyNameUnit values, or returns Fail when there are
 * fewer than three rows.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlin.Pair

class GetEnergyNameRequest(guid: String? = null,
                           authToken: String? = null,
                        private val host: String? = null): CMPortalRequest.DataInterface<ApiResult<CMPortalObject.EnergyName>> {

    override val path: String = CMPortalRequest.Path.GET_ENERGY_NAME.value

    override val params: List<Pair<String, Any?>>? = null

    /**
     * The body is built once, at construction, so a later change to UserService credentials does
     * not reach an existing request.
     */
    override val body: String = Gson().toJson(
        mapOf(
        "AppId" to CMPortalRequest.appId,
        "Guid" to (guid ?: UserService.instance.guid),
        "AuthToken" to (authToken ?: UserService.instance.authToken)
    )
    )

    /**
     * With host "h" this gives "h/CMPortal"; with no host the interface's default base path is
     * used.
     */
    override val basePath: String
        get() = if (host == null) super.basePath else host + "/CMPortal"

    override val deserializer: ResponseDeserializable<ApiResult<CMPortalObject.EnergyName>> = Deserializer()



    class Deserializer() : ResponseDeserializable<ApiResult<CMPortalObject.EnergyName>> {
        override fun deserialize(content: String): ApiResult<CMPortalObject.EnergyName>? {
            val root = Gson().fromJson(content, JsonElement::class.java)
            val rows = root.asJsonArray


            // Row 1 is never read, but it must exist for row 2 to be reached; a reply of one or
            // two rows gives Fail(-1, "Failed").
            if(rows.size() >= 3){

                // the two name sets are in the first and third rows
                val senseEnergyArray = rows[0].asJsonArray
                val trendEnergyArray = rows[2].asJsonArray

                // Each of rows 0 and 2 must itself be an array with at least four elements, each
                // read with asString, in order, into the unit's four constructor fields.
                val senseEnergy = CMPortalObject.EnergyNameUnit(senseEnergyArray[0].asString, senseEnergyArray[1].asString, senseEnergyArray[2].asString, senseEnergyArray[3].asString)
                val trendEnergy = CMPortalObject.EnergyNameUnit(trendEnergyArray[0].asString, trendEnergyArray[1].asString, trendEnergyArray[2].asString, trendEnergyArray[3].asString)


                val name = CMPortalObject.EnergyName(senseEnergy, trendEnergy)
                return ApiResult.Success<CMPortalObject.EnergyName>(name)
            }else

                return ApiResult.Fail(-1, "Failed")
        }
    }

}
