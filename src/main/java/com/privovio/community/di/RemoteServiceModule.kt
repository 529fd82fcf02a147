/*
 * Registers network singletons for Koin: one OkHttpClient and a TalkService built from two
 * resolved dependencies.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.service.talk.TalkService
import okhttp3.OkHttpClient
import org.koin.dsl.module

val communityRemoteServiceModule = module {
    //network
    single<OkHttpClient> { createOkHttpClient() }

    single<TalkService> { createTalkService(get(), get()) }
}
