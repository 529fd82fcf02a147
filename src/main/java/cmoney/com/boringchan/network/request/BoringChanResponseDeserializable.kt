package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.requests.CMResponseDeserializable

interface BoringChanResponseDeserializable<T> : CMResponseDeserializable<T> {
    // Response codes treated as authentication failures
    override fun getAuthFailCodes(): List<Int>? {
        // A zero code also counts as an auth failure, not as success.
        return listOf(101, 0, 130002)
    }
}
