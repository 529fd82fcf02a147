package android.liqi.com.library.cmoney.client.service.manager

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.CurrentLoginStatus
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * The APIClientManager manages following tasks:
 *
 * * Provides the entry point to access other APIs
 * * Clears the current shared instances of feature managers when users logout. Thus, the requests have to be sent by client service to refresh the related models.
 * * Provides the observation on the failures of API requests.
 * * Stores the application ID of current client.
 * * Provides the reference of SharedPreferences for this library.
 *
 * When you use the APIs provided by this library, you should config the client information by calling config(configuration: ClientConfiguration) before obtain the sharedManager instance from APIClientManager.
 *
 */
class APIClientManager private constructor(configuration: ClientConfiguration) {
    /// Tag for identifying this manager in log
    private val TAG = "APIClientManager"
    private val disposable = CompositeDisposable()

    /**
     * PublishSubject keeps no history: observers only see failures raised after they subscribe.
     */
    val apiFailSubject = PublishSubject.create<ApiFail>()

    val baseUrl: String by lazy {
        configuration.baseUrl
    }

    val appID: Int by lazy {
        configuration.appID
    }

    val chatRoomID: Int? by lazy {
        configuration.appChatRoomID
    }
    /**
     * Reads the lazy preferences at once, so creating the manager opens the file.
     */
    internal val preferences = configuration.preferences

    /// Clear shared instances on logout and forward API failures to apiFailSubject
    init {
        // skip(1) drops the status already held when this subscribes, so only a later change to
        // LOGOUT clears the shared instances; a manager built while logged out does not clear them
        // at once.
        UserService.instance.currentLoginStatus
            .skip(1)
            .filter { it == CurrentLoginStatus.LOGOUT }
            .subscribe {
                Log.w(TAG, "Clear shared instances.")
                SharedManager.instance.clearSharedInstances()
            }.addTo(disposable)

        Client.instance.failSubject
            .subscribe { fail ->
                apiFailSubject.onNext(fail)
            }.addTo(disposable)
    }


    data class ApiFail(
        val path: String,
        val fuelError: FuelError
    )

    data class ClientConfiguration(
        val application: Application,
        val appID: Int,
        val appChatRoomID: Int? = null,
        val baseUrl: String = "https://www.api-host.example"
    ) {
        /**
         * One preferences file per application package, e.g. "com.example.app.prefs".
         */
        private val preferenceName = "${application.applicationContext.packageName}.prefs"

        /**
         * Opened on first use, so building a configuration does no disk work.
         */
        val preferences: SharedPreferences by lazy {
            application.applicationContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        }
    }

    companion object {
        private var private_configuration: ClientConfiguration? = null
        private var private_manager: APIClientManager? = null

        /**
         * The object to take this library into work. Before use it, client should config() the configuration of current client.
         *
         * @return an instance of APIClientManager
         */
        val sharedManager: APIClientManager
            get() {
                if (private_manager == null) {
                    // Throws NullPointerException if config() has not been called first. The check
                    // and assignment are not synchronized, so two threads can each build a
                    // manager.
                    private_manager = APIClientManager(private_configuration!!)
                }
                return private_manager!!
            }

        fun config(configuration: ClientConfiguration) {
            this.private_configuration = configuration
            // Always builds a new manager, even if one exists. The old one's subscriptions stay
            // alive in its disposable, so each config() call adds another logout listener and
            // failure forwarder.
            this.private_manager = APIClientManager(configuration)
        }
    }
}
