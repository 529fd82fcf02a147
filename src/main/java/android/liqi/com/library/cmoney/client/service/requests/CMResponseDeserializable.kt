/*
 * Checks a Fuel response for an authentication error before normal deserialization. The body is
 * read as UTF-8 JSON. If it is an object whose "Error" object has a "Code" in authFailCodes,
 * CMAuthFailException is thrown with the error's "Message". Every other response goes to the
 * inherited ResponseDeserializable handling.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

interface CMResponseDeserializable<out T : Any>: ResponseDeserializable<T> {
    val authFailCodes: List<Int>

    override fun deserialize(response: Response): T {
        val json = String(response.data, Charsets.UTF_8)
        val obj = Gson().fromJson(json, JsonElement::class.java)

        if(obj.isJsonObject) {
            val obj2 = obj.asJsonObject

            if(obj2.has("Error") && obj2["Error"].isJsonObject) {
                val error = obj2.getAsJsonObject("Error")
                // For example, with authFailCodes [401], {"Error":{"Code":401,"Message":"x"}}
                // throws, while code 500 falls through to normal parsing.
                if(authFailCodes.contains(error["Code"].asInt)) {
                    throw CMAuthFailException(error["Message"].asString)
                }
            }
        }

        return super.deserialize(response)
    }
}
