/*
 * Holds the base HTTP and WebSocket addresses, with the WebSocket port taken from remote config
 * when an instance is built.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import android.liqi.com.library.extension.isNotNullOrEmpty
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class AdditionalV2DomainWrapper {

    init {
        // A non-empty remote config value overrides the shared WebSocket port
        val entry =
            FirebaseRemoteConfig.getInstance().getString("portForTwistedSignalWebSocket")
        if (entry.isNotNullOrEmpty()) {
            portForWsUrl = entry
        }
    }

    var url = "https://mobile.signal-host.example/"

    /**
     * Initializers run in declaration order, so the init block has already set the port before
     * this string is built; later changes to portForWsUrl leave it unchanged.
     */
    var wsUrl = "wss://www.signal-host.example:${portForWsUrl}"

    var wsHttpUrl = "https://mobile.signal-host.example/"

    companion object {
        /**
         * Shared by all instances, and each construction may overwrite it.
         */
        var portForWsUrl = "8094"
    }
}
