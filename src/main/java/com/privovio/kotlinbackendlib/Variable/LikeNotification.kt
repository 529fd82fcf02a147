/*
 * Names both sides of a like: the member who clicked it and the member it targets, each by
 * nickname and an Int key from the JSON.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class LikeNotification {
    @SerializedName("ClickLikeMemberNickName")
    var ClickLikeMemberNickName: String? = null

    @SerializedName("ClickLikeMemberPK")
    var ClickLikeMemberPK: Int = 0

    @SerializedName("TargetMemberNickName")
    var TargetMemberNickName: String? = null

    @SerializedName("TargetMemberPK")
    var TargetMemberPK: Int = 0
}
