package android.liqi.com.library.cmoney.client.model

/**
 * Filled by AppService from the first row of StockInfoRequest(99): cell 0 is the light and cell 1
 * the message. Both stay empty when the request fails or the row is too short.
 */
data class LightSignal(
        var light: String = "",
        var message: String = ""
)
