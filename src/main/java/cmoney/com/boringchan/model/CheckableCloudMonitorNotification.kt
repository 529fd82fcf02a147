/*
 * Wraps a cloud monitor notification with a mutable checked flag.
 */
package cmoney.com.boringchan.model

data class CheckableCloudMonitorNotification(
        val cloudMonitorNotification: CloudMonitorNotification,
        var isChecked: Boolean = false
)
