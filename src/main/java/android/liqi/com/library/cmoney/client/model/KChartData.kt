package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * One K-line bar built by GetKChartDataRequest from a DTNO row: date (yyyyMMdd), open, high, low,
 * close, change and volume. Numbers that do not parse are 0.0.
 */
data class KChartData(
        val date: Date,
        val open: Double,
        val high: Double,
        val low: Double,
        val close: Double,
        val change: Double,
        val vol: Double
)
