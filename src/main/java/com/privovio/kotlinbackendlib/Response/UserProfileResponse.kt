/*
 * Holds a user's profile read from JSON, including nickname, email, channel and head image paths,
 * and Facebook binding state.
 */
package com.privovio.kotlinbackendlib.Response

import android.graphics.Bitmap

import com.google.gson.annotations.SerializedName

class UserProfileResponse {
    @SerializedName("NickName")
    var nickName = ""

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("ChannelId")
    var channelId: Long = 0

    @SerializedName("ChannelImage")
    var channelImagePath: String? = null

    @SerializedName("ImagePath")
    var headImagePath = ""

    @SerializedName("HasBindedFb")
    var hasBindFb = false

    @SerializedName("FBImage")
    var fbImagePath: String? = ""

    @SerializedName("IsUseFbImage")
    var isUserFbImage = false

    /**
     * Has no SerializedName of its own; holds a Bitmap in memory and stays null until code assigns
     * it.
     */
    var headImage: Bitmap? = null
}
