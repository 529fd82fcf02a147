/*
 * Gson model of custom groups with their lists, read from the Group key, and empty when that key
 * is absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.CustomGroupAndList
import com.google.gson.annotations.SerializedName

class GetCustomGroupAndListResponse {
    /**
     * 回應結果
     */
    @SerializedName("Group")
    var groups : List<CustomGroupAndList> = arrayListOf()
}
