/*
 * Points every network host the app and its libraries read at one base URL, starts the manifest's
 * content providers by hand, swaps in a fixed push token and undoes per-process singletons between
 * tests. point fetches AdditionalV2DomainWrapper from the Koin context, so Koin must already be
 * started when it runs. reset stops Koin and clears FirebaseApp and WorkManager so the next test's
 * Application can set them up again. startProviders then brings Firebase and WorkManager back up
 * for a test that needs them.
 */
package cmoney.com.boringchan.start

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import cmoney.com.boringchan.repositories.additionalinformation.AdditionalV2DomainWrapper
import cmoney.com.boringchan.utils.Constant
import androidx.work.impl.WorkManagerImpl
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric

/** Points every host setting the app and its libraries read at the stand-in server, before any call (the start and the app's tests). */
object StandInHosts {
    fun point(app: Application, base: String) {
        // The client library gets the base without a trailing slash, so a base ending in / loses
        // it here but keeps it for the other settings below.
        APIClientManager.config(APIClientManager.ClientConfiguration(app, 9, baseUrl = base.trimEnd('/')))
        KoinContextHandler.get().get<AdditionalV2DomainWrapper>().apply {
            url = base
            wsHttpUrl = base
            // Only the first http: becomes ws:, so an http base yields a ws URL with no trailing
            // slash, while an https base contains no http: and keeps its scheme.
            wsUrl = base.replaceFirst("http:", "ws:").trimEnd('/')   // the signal socket
        }
        BackendHelper.defaultDomainUrl = base   // backend2, community (Retrofit and WritingProRepository)
        ServiceSetting.getInstance().setServerUrl(base)
        Constant.notifyServerUrl = base   // the notify library's click counts and push user data
        FacebookSdk.setFacebookDomain("localhost")   // the Facebook SDK's graph calls (app settings) reach no outside host
    }

    /** Starts each content provider the manifest declares (Firebase, WorkManager), as a phone does before the first activity. */
    @Suppress("UNCHECKED_CAST")
    fun startProviders(app: Application) {
        // providers is null when the manifest declares none, and then nothing is started. Each
        // declared provider is loaded by its class name and attached under its declared authority.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** Google Play services, which give a phone its push token, are absent here: the login library's token getter answers this one. */
    const val PUSH_TOKEN = "stand-in-push-token"

    /**
     * override = true lets this definition replace an IGetCloudMessageToken the app's modules
     * already declare. getToken calls back at once with the given token, on the caller's thread.
     */
    fun standInPushToken(token: String = PUSH_TOKEN) = loadKoinModules(module(override = true) {
        single<IGetCloudMessageToken> { object : IGetCloudMessageToken { override fun getToken(callback: (String) -> Unit) = callback(token) } }
    })

    /** Drops what outlives a test's Application in this JVM (Koin, FirebaseApp, WorkManager), as a new process would. */
    fun reset(app: Application) {
        // Stopping Koin drops every module, so point and standInPushToken must run again after the
        // next start.
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
        // The default WorkManager instance sits in a private static field, and it is cleared by
        // reflection so that WorkManager can be initialized again in the same JVM.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
    }
}
