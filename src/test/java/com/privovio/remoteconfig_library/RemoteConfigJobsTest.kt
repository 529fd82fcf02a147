package com.privovio.remoteconfig_library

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

/** The app-status check as LaunchActivity runs it, answered from the defaults the app ships. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteConfigJobsTest {
    @Test
    fun `the app status and server urls come from the shipped defaults`() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        FirebaseApp.initializeApp(
            context,
            FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("AIzaSyA00000000000000000000000000000000").build()
        )
        var config: AppConfig? = null
        FirebaseGetConfig.fetchAndActivate(context, GetParam(currentVersion = 3), object : OnFetchAndActivate {
            override fun onSuccess(newConfig: AppConfig) { config = newConfig }
            override fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?) {
                throw AssertionError("$error", exception)
            }
        })
        repeat(100) { if (config == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }

        assertEquals(AppConfig.Status.APP_CAN_USE, config!!.appStatus)
        assertEquals("https://mobile.app.example/", config!!.serverUrl)
    }
}
