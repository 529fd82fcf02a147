/*
 * Parses a response body into a JSON array, giving null instead of throwing when the text is
 * malformed or its top level is not an array.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import com.google.gson.JsonArray
import com.google.gson.JsonParser

class JsonArrayDeserializer : IISResponseDeserializable<JsonArray> {
    override fun deserialize(content: String): JsonArray? {
        var jsonArray: JsonArray? = null
        try {
            val obj = JsonParser().parse(content)
            jsonArray = obj.asJsonArray
        } catch (ex: Exception) {
        }
        return jsonArray
    }
}
