/*
 * Registers a singleton NotificationService, built by the Retrofit in the Koin graph, and a
 * NotificationWeb wrapping it. Koin creates both on the first request for them.
 */
package com.privovio.backend2.notification.di

import com.privovio.backend2.notification.service.NotificationService
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.backend2.notification.service.NotificationWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val notificationServiceModule = module {
    single<NotificationService> { get<Retrofit>().create(NotificationService::class.java) }
    single<NotificationWeb> { NotificationWebImpl(service = get()) }
}
