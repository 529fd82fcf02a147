/*
 * Passes a product-info lookup for a member and platform code straight to the billing web service.
 */
package com.privovio.purchase.usecase

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.BillingWeb

internal suspend fun fetchProductInfo(
    web: BillingWeb,
    apiParam: MemberApiParam,
    platform: Int
) = web.getProductInfo(apiParam, platform)
