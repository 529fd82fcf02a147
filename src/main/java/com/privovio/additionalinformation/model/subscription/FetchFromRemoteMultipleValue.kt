/*
 * Lets a getMultiple request read the param of its FetchFromRemoteMultiple when the request is
 * built, rather than copying it up front.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.backend2.additioninformationrevisit.service.api.getmultiple.IGetMultipleValue

/**
 * The value of [FetchFromRemoteMultiple]'s getMultiple request: the subscribed param of [outer].
 */
internal class FetchFromRemoteMultipleValue(private val outer: FetchFromRemoteMultiple) : IGetMultipleValue {
    override fun getValue(): String = outer.param
}
