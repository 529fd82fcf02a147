/*
 * Holds the Masters list. It does not extend BaseResponse, so it has none of those fields.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.MasterFollowChannel
import com.google.gson.annotations.SerializedName

class GetMastersResponse {
    @SerializedName("Masters")
    var masters: List<MasterFollowChannel> = ArrayList()
}
