/*
 * Registers one shared MemberProfileCache, backed by the SharedPreferences bound under
 * LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED.
 */
package com.privovio.loginlibrary.di

import com.privovio.loginlibrary.util.MemberProfileCache
import org.koin.dsl.module

/**
 * Koin module providing [MemberProfileCache] instances.
 */
val memberProfileCacheModule = module {
    single { MemberProfileCache(get(LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED)) }
}
