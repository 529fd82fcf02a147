/*
 * Reads the error details from a response body shaped as {"Error": {...}}. The body is parsed once
 * when the object is built, and each method checks that the Error field holds an object before
 * reading from it.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.model.IISError

import com.google.gson.Gson

class ErrorDeserializer(content : String) {

    /**
     * Null when the content is not valid JSON or its top level is not an object, which is why
     * every method tests it first.
     */
    val jsonObject = JsonObjectDeserializer().deserialize(content)

    fun deserializeCode() : Int? {
        if (jsonObject != null && jsonObject.has("Error")) {
            val jsonElement = jsonObject.get("Error")
            // An Error field that is a string, an array or JSON null gives null instead of a
            // value.
            if (jsonElement.isJsonObject) {
                val errorObj = jsonObject.getAsJsonObject("Error")
                val codeElement = errorObj.get("Code")
                return codeElement.asInt
            }
        }
        return null
    }

    fun deserializeMsg() : String? {
        if (jsonObject != null && jsonObject.has("Error")) {
            val jsonElement = jsonObject.get("Error")
            if (jsonElement.isJsonObject) {
                val errorObj = jsonObject.getAsJsonObject("Error")
                val codeElement = errorObj.get("Message")
                return codeElement.asString
            }
        }
        return null
    }


    fun deserialzeIISError() : IISError? {
        if (jsonObject != null && jsonObject.has("Error")) {
            val jsonElement = jsonObject.get("Error")
            if (jsonElement.isJsonObject) {
                val errorObj = jsonObject.getAsJsonObject("Error")
                return Gson().fromJson(errorObj, IISError::class.java)
            }
        }
        return null
    }
}
