/*
 * Gson model telling whether the user may join a room and has already joined, on top of the
 * BaseResponse fields.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class CheckRoomAuthResponse : BaseResponse() {

    /**
     * 是否有權限加入
     */
    @SerializedName("HasAuth")
    var hasAuth : Boolean = false

    /**
     * 是否已經加入
     */
    @SerializedName("IsJoin")
    var IsJoin : Boolean = false
}
