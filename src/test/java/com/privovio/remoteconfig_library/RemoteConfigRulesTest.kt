package com.privovio.remoteconfig_library

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.privovio.remoteconfig_library.callback.OnFetchAndActivate
import com.privovio.remoteconfig_library.util.FirebaseGetConfig
import com.privovio.remoteconfig_library.variable.AppConfig
import com.privovio.remoteconfig_library.variable.GetParam
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** When the status check keeps, drops or only reports the values already active. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteConfigRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The outcome of one check: the error (null on success) and the config handed back. */
    private fun check(param: GetParam): Pair<FirebaseGetConfig.Error?, AppConfig?> {
        var outcome: Pair<FirebaseGetConfig.Error?, AppConfig?>? = null
        FirebaseGetConfig.fetchAndActivate(context, param, object : OnFetchAndActivate {
            override fun onSuccess(newConfig: AppConfig) { outcome = null to newConfig }
            override fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?) {
                outcome = error to oldConfig
            }
        })
        repeat(100) { if (outcome == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        return outcome!!
    }

    @Test
    fun `the same version keeps the active values, a new version drops them, offline reports them`() {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(
            context,
            FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("AIzaSyA00000000000000000000000000000000").build()
        )
        check(GetParam(currentVersion = 5))

        val kept = check(GetParam(currentVersion = 5, valueDefault = null))
        assertEquals(null, kept.first)
        assertEquals("https://mobile.app.example/", kept.second!!.serverUrl)

        val updated = check(GetParam(currentVersion = 6, valueDefault = null))
        assertEquals("", updated.second!!.serverUrl)

        check(GetParam(currentVersion = 6))
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).clearAllNetworks()
        val offline = check(GetParam(currentVersion = 7, valueDefault = null))
        assertEquals(FirebaseGetConfig.Error.NO_NETWORK, offline.first)
        assertEquals(AppConfig.Status.APP_CAN_USE, offline.second!!.appStatus)
        assertEquals("https://mobile.app.example/", offline.second!!.serverUrl)
    }
}
