/*
 * Gson model of one app item and whether the user is subscribed to it; defaults apply to fields
 * absent from the JSON.
 */
package cmoney.com.boringchan.model

import com.google.gson.annotations.SerializedName

data class AppNotice(
        @SerializedName("AppId")
        val appId: Long = 0,
        @SerializedName("AppSubcategory")
        val subcategory: Int = 0,
        @SerializedName("ItemName")
        val name: String = "",
        @SerializedName("IsSubscribed")
        var isSubscribed: Boolean = false
)
