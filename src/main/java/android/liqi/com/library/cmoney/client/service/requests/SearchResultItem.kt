/*
 * One search hit; Gson fills targetId from Key and targetName from Value.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

data class SearchResultItem(
    @SerializedName("Key")
    val targetId: String,

    @SerializedName("Value")
    val targetName: String
)
