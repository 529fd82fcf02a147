/*
 * Fetches two device identifiers, the advertising id and the Firebase push token, and stores each
 * through LoginLibrarySharedPreferenceManager. Both classes resolve the Context from Koin, so Koin
 * must have a Context before either is called. The two work apart, and neither reads what the
 * other saves.
 */
package com.privovio.loginlibrary.module.async

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.iid.FirebaseInstanceId
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import org.koin.core.KoinComponent
import org.koin.core.get

/** Keeps this device's advertising id for the login to send. */
interface IGetDeviceToken {
    fun saveDeviceToken()
}

/** Gets the push token of this app. */
interface IGetCloudMessageToken {
    fun getToken(callback: (String) -> Unit)
}

/**
 * Reads the advertising id from Google Play services (blocking: call it off the main thread) and
 * saves it; without Play services nothing is saved.
 */
class DeviceTokenGetter : IGetDeviceToken, KoinComponent {
    override fun saveDeviceToken() {
        val context = get<Context>()
        // A thrown exception and a null id both end the method here without touching the stored
        // value.
        val id = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            null
        } ?: return
        LoginLibrarySharedPreferenceManager.getInstance(context).aaid = id
    }
}

/** Asks Firebase for the push token, saves it and hands it on. */
class CloudMessageTokenGetter : IGetCloudMessageToken, KoinComponent {
    override fun getToken(callback: (String) -> Unit) {
        // Only a success listener is added, so when the task fails neither the save nor the
        // callback happens; on success the token is saved before the callback, so the callback can
        // already read it back.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
            LoginLibrarySharedPreferenceManager.getInstance(get<Context>()).notificationToken = result.token
            callback(result.token)
        }
    }
}
