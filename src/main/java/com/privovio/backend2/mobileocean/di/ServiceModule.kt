/*
 * Registers, as Koin singletons, a MobileOceanService built by the Retrofit in the graph and a
 * MobileOceanWeb wrapping it. A Retrofit definition must be loaded for get to resolve.
 */
package com.privovio.backend2.mobileocean.di

import com.privovio.backend2.mobileocean.service.MobileOceanService
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.mobileocean.service.MobileOceanWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val mobileOceanServiceModule = module {
    single<MobileOceanService> { get<Retrofit>().create(MobileOceanService::class.java) }
    single<MobileOceanWeb> { MobileOceanWebImpl(service = get()) }
}
