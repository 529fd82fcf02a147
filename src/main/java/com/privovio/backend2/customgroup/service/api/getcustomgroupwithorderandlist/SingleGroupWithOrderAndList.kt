package com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist

import com.google.gson.annotations.SerializedName

/**
 * One group: its number, its name and its stock keys in order (e.g. "2330").
 */
data class SingleGroupWithOrderAndList(
    @SerializedName("DocNo")
    val docNo: Int?,
    @SerializedName("DocName")
    val docName: String?,
    @SerializedName("ItemList")
    val itemList: List<String>?
)
