/*
 * Extends CMResponseDeserializable so every implementer shares the same three auth-fail codes:
 * 101, 0 and 130002.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.requests.CMResponseDeserializable

interface BoringChanResponseDeserializable<T : Any> : CMResponseDeserializable<T> {
    // Response codes treated as authentication failures
    override val authFailCodes: List<Int> get() {
        return listOf(101, 0, 130002)
    }
}
