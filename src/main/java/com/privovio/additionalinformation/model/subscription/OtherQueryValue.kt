package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue

internal class OtherQueryValue(private val outer: GetOtherQueryCoroutine) : IGetOtherQueryValue {
    /**
     * Read on each call, so it follows the current Normal other-query parameter of the request.
     */
    override fun getValue(): String = outer.param.getParam(Api.OtherQuery.Normal)
}
