/*
 * Gson model of the custom group list, also read from the Group key, and empty when that key is
 * missing.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.CustomGroup
import com.google.gson.annotations.SerializedName

class GetCustomGroupResponse {

    /**
     * 回應結果
     */
    @SerializedName("Group")
    var customGroupList : ArrayList<CustomGroup> = arrayListOf()
}
