/*
 * Exposes the parent manager's cache database and its per-class subscription configurations to the
 * repository; being abstract, it needs a concrete subclass to be created.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import com.privovio.additionalinformation.AdditionalInformationManager
import com.privovio.additionalinformation.model.local.CacheDatabase
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import kotlin.reflect.KClass

abstract class BoringSignalManager : AdditionalInformationManager() {

    val dataBase: CacheDatabase
        get() = database

    fun getConfiguration(kClass: KClass<*>): SubscriptionConfiguration? =
        kClassToConfigurationMap[kClass]
}
