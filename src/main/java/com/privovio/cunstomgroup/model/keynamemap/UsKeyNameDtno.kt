package com.privovio.cunstomgroup.model.keynamemap

import com.google.gson.annotations.SerializedName

/**
 * Gson binds each field by its Chinese JSON key, so renaming a property is safe but changing a
 * serialized name breaks parsing.
 */
data class UsKeyNameDtno(
    /**商品代號 ex: MSFT*/
    @SerializedName("代號")
    val commKey: String?,
    /**商品名稱 ex: '微軟 */
    @SerializedName("名稱")
    val commName: String?,
    /**股票的收盤價 ex: 160.35*/
    @SerializedName("收盤價")
    val closePrice: String?,
)
