/*
 * Binds the Retrofit-built MediaService, and a MediaWebImpl given that service, as Koin
 * singletons, so every MediaWeb user shares one MediaWebImpl.
 */
package com.privovio.backend2.media.di

import com.privovio.backend2.media.service.MediaService
import com.privovio.backend2.media.service.MediaWeb
import com.privovio.backend2.media.service.MediaWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val mediaServiceModule = module {
    single<MediaService> { get<Retrofit>().create(MediaService::class.java) }
    single<MediaWeb> { MediaWebImpl(service = get()) }
}
