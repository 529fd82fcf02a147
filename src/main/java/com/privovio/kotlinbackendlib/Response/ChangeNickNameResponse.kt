/*
 * Gson model of a nickname change reply that holds only the new nickname.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class ChangeNickNameResponse {

    /**
     * 新的nickName
     */
    @SerializedName("NickName")
    val nickName : String = ""
}
