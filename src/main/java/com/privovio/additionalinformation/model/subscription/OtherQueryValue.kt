package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue

class OtherQueryValue(private val outer: OtherQueryRequest) : IGetOtherQueryValue {
    /**
     * Read on each access, so it follows the current Normal other-query parameter of the request.
     */
    override val value: String
        get() = outer.param.getParam(Api.OtherQuery.Normal)
}
