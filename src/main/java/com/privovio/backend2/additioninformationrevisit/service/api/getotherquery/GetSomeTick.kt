/*
 * Turns a commodity key and a start and end sequence number into the JSON string passed to
 * getOtherQuery as IGetOtherQueryValue.
 */
package com.privovio.backend2.additioninformationrevisit.service.api.getotherquery

import com.privovio.backend2.additioninformationrevisit.di.REQUEST_GSON
import com.google.gson.Gson
import org.koin.core.KoinComponent

class GetSomeTick(
    private val commKey: String,
    private val startSeqNo: Long,
    private val endSeqNo: Long
) : IGetOtherQueryValue, KoinComponent {
    override fun getValue(): String {
        // Uses the REQUEST_GSON singleton, which requires Koin to be started.
        val gson = getKoin().get<Gson>(REQUEST_GSON)
        return gson.toJson(SomeTickRequest(commKey, startSeqNo, endSeqNo))
    }
}
