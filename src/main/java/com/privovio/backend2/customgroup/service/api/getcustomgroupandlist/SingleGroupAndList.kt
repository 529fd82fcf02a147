package com.privovio.backend2.customgroup.service.api.getcustomgroupandlist

import com.google.gson.annotations.SerializedName

/**
 * One group without its place in the order: its number, its name and its stock keys.
 */
data class SingleGroupAndList(
    @SerializedName("DocNo")
    val docNo: Int?,
    @SerializedName("DocName")
    val docName: String?,
    @SerializedName("ItemList")
    val itemList: List<String>?
)
