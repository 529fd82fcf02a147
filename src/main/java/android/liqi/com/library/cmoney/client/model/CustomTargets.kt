package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated names map to JSON keys verbatim; Gson may leave ItemList null despite its default.
 */
data class CustomTargets(
        val DocNo: Int,
        var DocName: String,
        val ItemList: ArrayList<String> = ArrayList(),
        @SerializedName("Order")
        var order:Int = 0
)
