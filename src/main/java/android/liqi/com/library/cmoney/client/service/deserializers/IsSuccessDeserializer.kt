/*
 * Turns a response body into its IsSuccess flag. When that flag is missing, it throws the body's
 * error instead of returning.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISErrorException
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

class IsSuccessDeserializer : IISResponseDeserializable<Boolean> {
    override fun deserialize(content: String): Boolean? {
        // The !! throws when the content is not a JSON object.
        val jsonObject = JsonObjectDeserializer().deserialize(content)!!

        val codeElement = jsonObject.get("IsSuccess")
        val code = codeElement?.asBoolean


        // When no Error object is found, throws a plain exception that carries the raw body.
        if (code == null) {
            val error = ErrorDeserializer(content).deserialzeIISError()
            if (error != null)
                throw IISErrorException(error)
            else
                throw Exception(content)
        }

        return code
    }
}
