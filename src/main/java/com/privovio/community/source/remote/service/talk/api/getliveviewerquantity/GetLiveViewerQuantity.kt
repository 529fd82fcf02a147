package com.privovio.community.source.remote.service.talk.api.getliveviewerquantity

import com.google.gson.annotations.SerializedName

/** How many are watching a live stream. */
data class GetLiveViewerQuantity(
    @SerializedName("Quantity")
    val quantity: Int?
)
