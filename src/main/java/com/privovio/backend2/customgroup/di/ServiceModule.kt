/*
 * Binds the Retrofit-built CustomGroupService, and the CustomGroupWebImpl wrapping it, as Koin
 * singletons.
 */
package com.privovio.backend2.customgroup.di

import com.privovio.backend2.customgroup.service.CustomGroupService
import com.privovio.backend2.customgroup.service.CustomGroupWeb
import com.privovio.backend2.customgroup.service.CustomGroupWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val customGroupServiceModule = module {
    single<CustomGroupService> { get<Retrofit>().create(CustomGroupService::class.java) }
    // Only service is given, so the dispatcher keeps its Dispatchers.IO default.
    single<CustomGroupWeb> { CustomGroupWebImpl(service = get()) }
}
