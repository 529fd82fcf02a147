/*
 * Turns a response body into an ApiResult. A body with an "Error" field becomes ApiResult(false,
 * that field's string), and any other body is mapped onto ApiResult by Gson.
 */
package cmoney.com.boringchan.network

import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.request.BoringChanResponseDeserializable

import com.google.gson.Gson
import com.google.gson.JsonObject

class ApiResultDeserializer : BoringChanResponseDeserializable<ApiResult> {
    override fun deserialize(content: String): ApiResult {
        val gson = Gson()
        val jsonObject = gson.fromJson<JsonObject>(content, JsonObject::class.java)
        return if (jsonObject.has("Error")) {
            ApiResult(false, jsonObject.get("Error").asString)
        } else {
            gson.fromJson<ApiResult>(content, ApiResult::class.java)
        }
    }
}
