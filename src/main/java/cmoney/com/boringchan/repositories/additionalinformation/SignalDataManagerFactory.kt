/*
 * Registers SignalDataManager for Signal, the only supported class; getManager ignores klass and
 * builds a new manager, with its own empty cache, on each call.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import kotlin.reflect.KClass

class SignalDataManagerFactory : MultipleDataManager.Factory {
    override fun supportKClass(): List<KClass<*>> {
        return listOf(Signal::class)
    }

    override fun getManager(
        klass: KClass<*>,
        configuration: SubscriptionConfiguration
    ): MultipleDataManager {
        return SignalDataManager(configuration)
    }
}
