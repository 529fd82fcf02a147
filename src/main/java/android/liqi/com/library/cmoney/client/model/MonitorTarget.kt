/*
 * Holds a monitored item's code and name, plus a close value that may be null.
 */
package android.liqi.com.library.cmoney.client.model

data class MonitorTarget(
        val code: String,
        val name: String,
        val close: Double?
)
