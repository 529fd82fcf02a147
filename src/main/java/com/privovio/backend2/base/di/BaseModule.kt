/*
 * Registers the backend's shared Gson, OkHttpClient and Retrofit as Koin singletons, with the
 * Retrofit wired to the other two through their qualifiers.
 */
package com.privovio.backend2.base.di

import com.privovio.backend2.base.model.BackendHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Gson that reads and writes the backend bodies.
 */
val BACKEND2_GSON = named("BACKEND2_GSON")

/**
 * The client under the backend Retrofit, kept apart from other OkHttpClients in Koin.
 */
val BACKEND2_OKHTTP = named("BACKEND2_OKHTTP")

/**
 * The Retrofit that every feature module's service is created from (get<Retrofit>()). It is built
 * on first use, on BackendHelper.defaultDomainUrl.
 */
val backendBaseModule = module {
    single<Gson>(BACKEND2_GSON) { GsonBuilder().create() }
    single<OkHttpClient>(BACKEND2_OKHTTP) { OkHttpClient.Builder().build() }
    single<Retrofit> {
        // Read once, when the single is first resolved, so changing BackendHelper.defaultDomainUrl
        // later does not move an existing Retrofit; baseUrl rejects a URL whose path lacks a
        // trailing slash.
        Retrofit.Builder()
            .baseUrl(BackendHelper.defaultDomainUrl)
            .client(get(BACKEND2_OKHTTP))
            .addConverterFactory(GsonConverterFactory.create(get(BACKEND2_GSON)))
            .build()
    }
}
