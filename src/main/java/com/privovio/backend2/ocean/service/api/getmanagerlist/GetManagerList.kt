/*
 * Gson model of a channel's creator and managers; either part is null when the server leaves it
 * out, and server errors arrive through CMoneyError.
 */
package com.privovio.backend2.ocean.service.api.getmanagerlist

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Who runs a channel: its creator and its managers.
 */
data class GetManagerList(
    @SerializedName("Creator")
    val creator: Manager?,
    @SerializedName("Managers")
    val managers: List<Manager>?
) : CMoneyError() {
    /**
     * One person in that answer: a channel id, a display name and an image.
     */
    data class Manager(
        @SerializedName("ChannelId")
        val channelId: Long?,
        @SerializedName("Name")
        val name: String?,
        @SerializedName("Image")
        val image: String?
    )
}
