package cmoney.com.boringchan.model

import cmoney.com.boringchan.model.api.MonitorStrategy

/**
 * One saved monitor condition as GetMonitorDetailRequest reads it: the stock, the condition id and
 * its strategy settings.
 */
data class MonitorDetail(
    val commKey: String,
    val conditionId: Long,
    val strategy: MonitorStrategy
)
