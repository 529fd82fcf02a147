/*
 * Turns a commodity and a minute interval into the JSON string that a getMultiple caller supplies
 * as IGetMultipleValue.
 */
package com.privovio.backend2.additioninformationrevisit.service.api.getmultiple

import com.privovio.backend2.additioninformationrevisit.di.REQUEST_GSON
import com.google.gson.Gson
import org.koin.core.KoinComponent

class GetCandleChart(
    private val commodity: String,
    private val minuteInterval: Int
) : IGetMultipleValue, KoinComponent {
    override fun getValue(): String {
        // Looks up Gson through Koin on every call, so Koin must already be started.
        val gson = getKoin().get<Gson>(REQUEST_GSON)
        return gson.toJson(CandleChartRequest(commodity, minuteInterval))
    }
}
