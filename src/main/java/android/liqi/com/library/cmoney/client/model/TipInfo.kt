/*
 * Gson-mapped pair of member and total tip counts read from JSON.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class TipInfo(
        @SerializedName("MemberTip")
        var memberTip: Int,
        @SerializedName("TotalTip")
        var totalTip: Int
)
