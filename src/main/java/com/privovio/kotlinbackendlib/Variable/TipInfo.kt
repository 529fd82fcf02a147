package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

/**
 * @description 小費資訊
 * @property totalTip 總共小費數量
 * @property memberTip 自己打賞的小費
 */
class TipInfo {
    /**
     * Gson fills these from the capitalised JSON keys, and a missing key leaves the value at 0.
     */
    @SerializedName("MemberTip")
    var memberTip: Int = 0
    @SerializedName("TotalTip")
    var totalTip: Int = 0
}
