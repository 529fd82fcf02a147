package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Gson may leave itemList null despite its default.
 */
data class CustomTargets(
        @SerializedName("DocNo") val docNo: Int,
        @SerializedName("DocName") var docName: String,
        @SerializedName("ItemList") val itemList: ArrayList<String> = ArrayList(),
        @SerializedName("Order")
        var order:Int = 0
)
