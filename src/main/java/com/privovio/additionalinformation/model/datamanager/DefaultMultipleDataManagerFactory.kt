/*
 * Fallback factory that reports Any as its supported class and returns a fresh
 * NonCacheMultipleDataManager on every call, ignoring both the class and the configuration.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import kotlin.reflect.KClass

class DefaultMultipleDataManagerFactory : MultipleDataManager.Factory {
    override fun supportKClass(): List<KClass<*>> {
        return listOf(Any::class)
    }

    override fun getManager(
        klass: KClass<*>,
        configuration: SubscriptionConfiguration
    ): MultipleDataManager {
        return NonCacheMultipleDataManager()
    }
}
