/*
 * Reports whether any network known to the system is currently connected, by checking each network
 * from ConnectivityManager in turn.
 */
package com.privovio.remoteconfig_library.variable

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector(private val _context: Context) {
    fun isConnectingToInternet(): Boolean {
        // A failed cast yields null, which skips the loop and ends in false.
        val connectivityManager = _context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.apply {
            allNetworks.forEach { network ->
                if (network != null) {
                    val networkInfo = getNetworkInfo(network)
                    if (networkInfo != null && networkInfo.isConnected) {
                        // At least one network info reported "isConnected"
                        return true
                    }
                }
            }
        }
        // Reached when there are no networks or none reports connected.
        return false
    }
}
