/*
 * Parses a response body into a JSON object. Malformed text or any other top-level value, such as
 * an array or a bare number, gives null instead of an exception.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class JsonObjectDeserializer : IISResponseDeserializable<JsonObject> {
    override fun deserialize(content: String): JsonObject? {
        var jsonObject: JsonObject? = null
        try {
            val obj = JsonParser().parse(content)
            jsonObject = obj.asJsonObject
        } catch (ex: Exception) {
        }
        return jsonObject
    }
}
