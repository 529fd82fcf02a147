/*
 * Exposes the shared Client.instance through a no-argument function for callers that take a client
 * supplier.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.network.Client

internal object MobileServiceClientProvider : () -> Client {
    override fun invoke(): Client {
        return Client.instance
    }
}
