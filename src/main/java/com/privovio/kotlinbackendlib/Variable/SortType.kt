/*
 * Sort orders; Gson writes and reads each constant as the string of its numeric value.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

enum class SortType(val value: Int) {
    @SerializedName(value = "1")
    Latest(value = 1),
    @SerializedName(value = "2")
    StarNumDesc(value = 2),
    @SerializedName(value = "3")
    StarNumAsc(value = 3)
}
