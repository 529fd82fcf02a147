package cmoney.com.boringchan.utils

/**
 * What the stock detail K-line page keeps per chart type: the technical line toggles and the
 * selected sub-chart tab. SharedPreferenceManager stores it as JSON.
 */
data class StockDetailConfig(
    val techStatus: TechStatus,
    val kLineSubTabIndex: Int
)
