package cmoney.com.boringchan.model

import java.io.Serializable
import java.util.Date

/**
 * One cloud-monitor push (strategy ids 21 to 28) as the cloud notification tab lists it, built
 * from a MonitorNotification; Serializable so a list of them can travel in a fragment's Bundle.
 */
data class CloudMonitorNotification(
        val notificationId: String,
        val symbolId: String,
        val symbolName: String,
        val description: String,
        val eventTime: Date
) : Serializable
