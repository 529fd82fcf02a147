/*
 * Registers the common-service bindings with Koin: the Retrofit-generated CommonService, built
 * from the shared Retrofit instance, and the CommonWebImpl that wraps it.
 */
package com.privovio.backend2.common.di

import com.privovio.backend2.common.service.CommonService
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.CommonWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val commonServiceModule = module {
    single<CommonService> { get<Retrofit>().create(CommonService::class.java) }
    single<CommonWeb> { CommonWebImpl(service = get()) }
}
