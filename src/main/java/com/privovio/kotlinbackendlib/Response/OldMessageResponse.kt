/*
 * Extends BaseResponse with the list sent under ReadMessages, which stays null when that key is
 * absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.MessageInfo
import com.google.gson.annotations.SerializedName

class OldMessageResponse : BaseResponse() {
    @SerializedName("ReadMessages")
    var oldMessage: ArrayList<MessageInfo>? = null
}
