/*
 * Groups the shared settings for trial-service requests: an interface that supplies their base
 * path and default headers, and an enum of the endpoint paths they can target.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class TrialRequest {

    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {

        /**
         * Because this is a getter, the URL is rebuilt from the manager's current baseUrl on every
         * read rather than fixed once.
         */
        override val basePath: String
            get() = "${APIClientManager.sharedManager.baseUrl}/Authentication/TrialService"

        override val headers: Map<String, String>?
            get() = null

        override val baseHeaders: Map<String, String>
            get() = mapOf(
                    "Accept" to "application/json",
                    "Content-Type" to "application/x-www-form-urlencoded"
            )
    }

    enum class Path(val value: String) {
        USE_TRIAL("/UseTrial"),
        REMAINING_TIMES("/GetRemainingTimes")
    }
}
