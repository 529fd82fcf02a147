/*
 * Registers billing for Koin as singletons: Retrofit builds the BillingService proxy, and
 * BillingWebImpl wraps it on the default IO dispatcher.
 */
package com.privovio.backend2.billing.di

import com.privovio.backend2.billing.service.BillingService
import com.privovio.backend2.billing.service.BillingWeb
import com.privovio.backend2.billing.service.BillingWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val billingServiceModule = module {
    single<BillingService> { get<Retrofit>().create(BillingService::class.java) }
    single<BillingWeb> { BillingWebImpl(service = get()) }
}
