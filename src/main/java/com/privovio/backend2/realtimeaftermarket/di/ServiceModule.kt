/*
 * Koin singletons that create the after-market Retrofit interface from the shared Retrofit and
 * wrap it in the Result-returning web layer.
 */
package com.privovio.backend2.realtimeaftermarket.di

import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketService
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val realtimeAfterMarketServiceModule = module {
    single<RealTimeAfterMarketService> { get<Retrofit>().create(RealTimeAfterMarketService::class.java) }
    // The web layer receives the service singleton bound above.
    single<RealTimeAfterMarketWeb> { RealTimeAfterMarketWebImpl(service = get()) }
}
