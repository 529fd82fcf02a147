/*
 * Sets up process-wide services when the app starts and holds shared state in its companion.
 * onCreate stores the instance and starts watching the process lifecycle. It then registers Tink
 * and starts Koin with the crypto, login, backend, community and app modules, and initialises the
 * keystore sources. Next it installs a global RxJava error handler, configures the API client,
 * Nammu and Flurry, sets the backend's default domain from a Koin-resolved wrapper, and routes
 * login-library events to analytics. The companion's BehaviorSubjects are app-wide channels: the
 * lifecycle observer feeds the foreground flag, and the redirect subjects are only declared here.
 */
package cmoney.com.boringchan

import android.app.Application
import android.content.Context
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import cmoney.com.boringchan.koin.additionalInformationModule
import cmoney.com.boringchan.koin.repositoryModules
import cmoney.com.boringchan.koin.viewModelModules
import cmoney.com.boringchan.repositories.additionalinformation.AdditionalV2DomainWrapper
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.KeyParams
import com.privovio.backend2.additioninformationrevisit.di.additionalInformationRevisitServiceModule
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.billing.di.billingServiceModule
import com.privovio.backend2.cellphone.di.cellphoneServiceModule
import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.customgroup.di.customGroupServiceModule
import com.privovio.backend2.media.di.mediaServiceModule
import com.privovio.backend2.mobileocean.di.mobileOceanServiceModule
import com.privovio.backend2.notes.di.notesServiceModule
import com.privovio.backend2.notification.di.notificationServiceModule
import com.privovio.backend2.ocean.di.oceanServiceModule
import com.privovio.backend2.realtimeaftermarket.di.realtimeAfterMarketServiceModule
import com.privovio.backend2.trial.di.trialServiceModule
import com.privovio.community.di.communityBaseModule
import com.privovio.community.di.communityDatabaseModule
import com.privovio.community.di.communityHelperModule
import com.privovio.community.di.communityLocalDataSourceModule
import com.privovio.community.di.communityParserModule
import com.privovio.community.di.communityRemoteDataSourceModule
import com.privovio.community.di.communityRemoteServiceModule
import com.privovio.community.di.communityRepositoryModule
import com.privovio.community.di.communityUseCaseModule
import com.privovio.community.di.communityViewModelModule
import com.privovio.crypto.di.CryptoHelper
import com.privovio.crypto.di.KeyStoreAesParam
import com.privovio.crypto.di.KeyStoreHybridParam
import com.privovio.crypto.di.KeyStoreRsaParam
import com.privovio.crypto.di.getKeyStoreAesModule
import com.privovio.crypto.di.getKeyStoreHybridModule
import com.privovio.crypto.di.getKeyStoreRsaModule
import com.privovio.crypto.di.getTinkAesModule
import com.privovio.crypto.di.getTinkRsaModule
import com.privovio.cunstomgroup.di.customGroupBaseModule
import com.privovio.cunstomgroup.di.customGroupDatabaseModule
import com.privovio.cunstomgroup.di.customGroupModelModule
import com.privovio.cunstomgroup.di.customGroupViewModelModules
import com.privovio.loginlibrary.di.loginServiceModule
import com.privovio.loginlibrary.di.loginSharedPreferencesModule
import com.privovio.loginlibrary.di.memberProfileCacheModule
import com.privovio.loginlibrary.di.visitBindRepositoryModule
import com.privovio.loginlibrary.di.visitBindViewModelModule
import com.privovio.loginlibrary.module.log.LoginEvent
import com.privovio.loginlibrary.module.log.LoginEventListener
import com.privovio.loginlibrary.module.variable.event.chinese.LoginChineseEvent
import com.privovio.loginlibrary.util.LoginHelper
import com.privovio.purchase.di.purchaseUseCaseModule
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import pl.tajchert.nammu.Nammu

class App : Application() {

    /**
     * Created lazily on first access, which happens in onCreate when it is added as an observer.
     */
    private val lifecycleListener by lazy {
        AppLifecycleListener()
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before any other setup, so that the companion's appContext can be used by
        // everything that runs after this line.
        instance = this
        // ProcessLifecycleOwner reports start and stop for the whole process rather than for
        // single activities, so the flag tracks whether any part of the app is visible.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
        // Runs ahead of startKoin, so Tink is registered before any of the Tink-backed modules in
        // the list below is loaded.
        CryptoHelper.registerTink()
        // Each crypto module is given its own preferences name, and each keystore module gets
        // exactly one key set from KeyParams. Changing a name here would make that module use a
        // different preferences file from the one used before.
        startKoin {
            androidContext(this@App)
            loadKoinModules(
                listOf(
                    getTinkAesModule("tink_sharedPreferences_aes"),
                    getTinkRsaModule("tink_sharedPreferences_rsa"),
                    getKeyStoreAesModule(
                        param = KeyStoreAesParam(
                            preferencesName = "key_store_sharedPreferences_aes",
                            keyStoreKeys = listOf(KeyParams.InputAes.keySet)
                        )
                    ),
                    getKeyStoreRsaModule(
                        param = KeyStoreRsaParam(
                            preferencesName = "key_store_sharedPreferences_rsa",
                            keyStoreKeys = listOf(KeyParams.InputRsa.keySet)
                        )
                    ),
                    getKeyStoreHybridModule(
                        param = KeyStoreHybridParam(
                            preferencesName = "key_store_sharedPreferences_hybrid",
                            keyStoreKeys = listOf(KeyParams.InputHybrid.keySet)
                        )
                    ),
                    loginServiceModule,
                    memberProfileCacheModule,
                    loginSharedPreferencesModule,
                    visitBindRepositoryModule,
                    visitBindViewModelModule,
                    cellphoneServiceModule,
                    notificationServiceModule,
                    backendBaseModule,
                    mobileOceanServiceModule,
                    realtimeAfterMarketServiceModule,
                    customGroupServiceModule,
                    customGroupBaseModule,
                    customGroupDatabaseModule,
                    customGroupViewModelModules,
                    customGroupModelModule,
                    communityBaseModule,
                    communityViewModelModule,
                    communityRepositoryModule,
                    communityLocalDataSourceModule,
                    communityRemoteDataSourceModule,
                    communityDatabaseModule,
                    communityRemoteServiceModule,
                    communityHelperModule,
                    communityUseCaseModule,
                    communityParserModule,
                    oceanServiceModule,
                    notesServiceModule,
                    mediaServiceModule,
                    commonServiceModule,
                    billingServiceModule,
                    purchaseUseCaseModule,
                    additionalInformationRevisitServiceModule,
                    trialServiceModule,
                    additionalInformationModule,
                    repositoryModules,
                    viewModelModules
                )
            )

        }

        // Called only after startKoin has returned, so the keystore modules loaded above are
        // already registered in Koin.
        CryptoHelper.initKeyStoreAesSource()
        CryptoHelper.initKeyStoreRsaSource()
        CryptoHelper.initKeyStoreHybridSource()

        // Without a global handler, RxJava rethrows errors it cannot deliver, and that crashes the
        // process. Here each such error is only written to logcat and added to the Crashlytics
        // log, so it is not recorded as a separate report.
        RxJavaPlugins.setErrorHandler { throwable ->
            Log.e("boring", " ${throwable.localizedMessage}")
            FirebaseCrashlytics.getInstance().log(" ${throwable.localizedMessage}")
        }

        // The configuration is built from this Application and a fixed integer, then handed to
        // APIClientManager as its global setup.
        val clientConfiguration = APIClientManager.ClientConfiguration(this, 9)
        APIClientManager.config(clientConfiguration)
        Nammu.init(applicationContext)
        AnalyticService.initializeFlurryAgent(baseContext)

        // Koin's get throws if Koin is not started or the type has no definition, so this line
        // must stay after startKoin. Its wsHttpUrl becomes the default domain that BackendHelper
        // uses.
        BackendHelper.defaultDomainUrl = get<AdditionalV2DomainWrapper>().wsHttpUrl

        // LoginChineseEvent is passed to logFlurry, which takes a LoginEvent, so it must be a
        // subtype of LoginEvent. Chinese events go only to Flurry. Plain login events go to both
        // Flurry and Firebase.
        LoginHelper.registerEventListener(object : LoginEventListener {
            override fun onLogChinese(event: LoginChineseEvent) {
                debugLog(event.name, event.parameters.toList())
                logFlurry(event)
            }

            override fun onLogEvent(event: LoginEvent) {
                debugLog(event.name, event.parameters.toList())
                logFlurry(event)
                logFirebase(event)
            }

            private fun logFirebase(event: LoginEvent) {
                // Firebase needs a Bundle, so the string map is converted first. Each value is
                // stored as a String extra under its key.
                FirebaseAnalytics.getInstance(this@App).logEvent(
                    event.name,
                    event.parameters.toBundle()
                )
            }

            private fun logFlurry(event: LoginEvent) {
                // An empty map is sent through the name-only overload. Otherwise the name and the
                // whole parameter map are sent together.
                if (event.parameters.isEmpty()) {
                    FlurryAgent.logEvent(event.name)
                } else {
                    FlurryAgent.logEvent(event.name, event.parameters)
                }
            }

            // Copies every entry into a new Bundle with putString. An empty map gives an empty
            // Bundle.
            private fun Map<String, String>.toBundle(): Bundle {
                val bundle = Bundle()
                entries.forEach { entry ->
                    bundle.putString(entry.key, entry.value)
                }
                return bundle
            }

            // Debug output is disabled; this is a no-op.
            private fun debugLog(
                eventName: String,
                eventParams: List<Pair<String, String>> = emptyList()
            ) {
            }
        })
    }

    /**
     * Turns process lifecycle events into values on isAppInForeground: ON_START pushes true and
     * ON_STOP pushes false.
     */
    class AppLifecycleListener : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            isAppInForeground.onNext(true)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onMoveToBackGround() {
            isAppInForeground.onNext(false)
        }
    }

    companion object {
        /**
         * lateinit: reading it before onCreate has run throws
         * UninitializedPropertyAccessException, and so does reading appContext, which depends on
         * it.
         */
        lateinit var instance: App
        /**
         * Starts as an empty string until something assigns a token. The setter logs only that a
         * change happened, never the token value itself.
         */
        var fcmDeviceToken: String = ""
            set(value) {
                Log.d("Set fcmDeviceToken", "updated")
                field = value
            }

        val appContext: Context
            get() = instance.applicationContext

        /**
         * Has no initial value, so subscribers receive nothing until the first ON_START. After
         * that, each new subscriber gets the latest state at once.
         */
        val isAppInForeground:
                BehaviorSubject<Boolean> = BehaviorSubject.create()

        /**
         * As a BehaviorSubject it replays the last emitted URL to every new subscriber. An emitted
         * value therefore stays pending until a newer one replaces it.
         */
        val redirectURLSubject:
                BehaviorSubject<String> = BehaviorSubject.create()   //跳轉到指定的URL

        /**
         * Behaves like redirectURLSubject: the latest external URL is replayed to each subscriber
         * that arrives later.
         */
        val redirectExternalUrlSubject:
                BehaviorSubject<String> = BehaviorSubject.create()

        /**
         * Carries an Enums.ShortCutDestination rather than a URL, and replays the latest one to
         * every new subscriber.
         */
        val redirectShortCutSubject:
                BehaviorSubject<Enums.ShortCutDestination> = BehaviorSubject.create()
    }
}
