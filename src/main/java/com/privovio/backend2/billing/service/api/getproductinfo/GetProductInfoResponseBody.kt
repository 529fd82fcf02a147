package com.privovio.backend2.billing.service.api.getproductinfo

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * @property productIds 公司在此平台申請上架的商品識別碼；沒有申請時為空或 null
 */
data class GetProductInfoResponseBody(
    @SerializedName("ProductIds")
    val productIds: List<String>?
) : CMoneyError()
