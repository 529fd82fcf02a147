/*
 * Holds a product listing parsed from JSON: one national index group and a list of product groups,
 * each naming its products.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and fields missing from the
 * JSON keep these values.
 */
data class GetNationalProductListResponse @JvmOverloads constructor(
    @SerializedName("NationalIndex")
    var nationalIndex: GroupItem = GroupItem(),
    @SerializedName("ProductGroupList")
    var groupList: MutableList<GroupItem> = mutableListOf()
) {
    data class GroupItem @JvmOverloads constructor(
        @SerializedName("GroupName")
        var groupName: String = "",
        @SerializedName("ProductList")
        var productList: MutableList<ProductItem> = mutableListOf()
    )

    /**
     * Flag URL and MD5 stay null when absent, while name and key default to empty strings.
     */
    data class ProductItem @JvmOverloads constructor(
        @SerializedName("CommName")
        var commName: String = "",
        @SerializedName("CommKey")
        var commKey: String = "",
        @SerializedName("FlagImageUrl")
        var flagUrl: String?=null,
        @SerializedName("MD5")
        var Md5: String?=null
    )
}
