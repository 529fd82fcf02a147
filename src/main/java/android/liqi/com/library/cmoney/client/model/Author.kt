/*
 * Gson maps ChannelId, ChannelName and Description to the differently named id, name and summary.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Author(

    @SerializedName("ChannelId")
    val id: Long = 0,

    @SerializedName("ChannelName")
    val name: String = "",

    @SerializedName("Description")
    val summary: String = "",

    @SerializedName("Image")
    val image: String = ""
)
