/*
 * Registers a singleton OceanService, built by the Retrofit in the Koin graph, and an OceanWeb
 * wrapping it.
 */
package com.privovio.backend2.ocean.di

import com.privovio.backend2.ocean.service.OceanService
import com.privovio.backend2.ocean.service.OceanWeb
import com.privovio.backend2.ocean.service.OceanWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val oceanServiceModule = module {
    single<OceanService> { get<Retrofit>().create(OceanService::class.java) }
    single<OceanWeb> { OceanWebImpl(service = get()) }
}
