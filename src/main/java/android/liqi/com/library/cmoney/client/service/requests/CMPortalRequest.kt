/*
 * Holds the settings shared by requests to the CMPortal service. It keeps the endpoint paths, a
 * default request interface and the app id. The interface sends and accepts JSON and targets the
 * manager's base URL plus "/CMPortal".
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class CMPortalRequest {
    enum class Path(val value: String) {
        GET_HISTORY("/api/MrFuturesOption/GetHistory"),
        GET_LAST_INFO("/api/MrFuturesOption/GetLastInfo"),
        GET_ENERGY_NAME("/api/MrFuturesOption/GetEnergyName"),
        GET_RECEIVER_SIGNAL("/api/MrFuturesOption/GetReceiverSignal"),
        GET_SIGNALS("/api/pickstock/getsignals/")
    }

    interface DataInterface<T : Any>: BasicClient.DataInterface<T> {
        override val headers: Map<String, String>?
            get() = null

        override val baseHeaders: Map<String, String>
            get() = mapOf(Pair("Content-Type", "application/json"), Pair("Accept", "application/json"))

        /**
         * Computed on every access, so a change to the shared manager's baseUrl reaches requests
         * built afterwards.
         */
        override val basePath: String
            get() = APIClientManager.sharedManager.baseUrl + "/CMPortal"
    }

    companion object {
        /**
         * Read once, when the companion is first initialized, so later changes to the manager's
         * appID are not seen here.
         */
        val appId = APIClientManager.sharedManager.appID
    }
}
