package com.privovio.backend2.common.service.api.getmemberprofile

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * The member's profile; a field left out of the reply is null.
 */
data class MemberProfile(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ChannelId")
    val channelId: Long?,
    @SerializedName("NickName")
    val nickName: String?,
    @SerializedName("ImagePath")
    val imagePath: String?,
    @SerializedName("Email")
    val email: String?,
    @SerializedName("HasBindedFb")
    val hasBindedFb: Boolean?,
    @SerializedName("IsUseFbImage")
    val isUseFbImage: Boolean?,
    @SerializedName("FbImage")
    val fbImage: String?,
    @SerializedName("ChannelImage")
    val channelImage: String?
) : CMoneyError()
