/*
 * Adapts a history param to getMultiple's value interface; the string is not stored but asked of
 * the param, as its Api.Multiple answer, each time the request reads it.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.backend2.additioninformationrevisit.service.api.getmultiple.IGetMultipleValue

/**
 * The value of [fetchAdditionMultiple]'s getMultiple request: [param] in its [Api.Multiple] form,
 * the form its cache suffix is made of.
 */
internal class FetchAdditionMultipleCallback(private val param: IHistoryParam) : IGetMultipleValue {
    override fun getValue(): String = param.getParam(Api.Multiple)
}
