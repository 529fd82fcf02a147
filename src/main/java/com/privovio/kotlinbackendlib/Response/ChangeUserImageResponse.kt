package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 回傳已換成新的URL
 */
class ChangeUserImageResponse {

    /**
     * 回傳路徑
     */
    @SerializedName("NewImagePath")
    var imagePath: String = ""
}
