package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * The "Error" object of an IIS response, read by Gson in ErrorDeserializer. Only the message is
 * kept; it is null when the object has no "Message".
 */
data class IISError(
        @SerializedName("Message")
        val msg: String?
)
