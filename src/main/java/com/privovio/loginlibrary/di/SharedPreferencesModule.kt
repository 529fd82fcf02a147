/*
 * Binds the default SharedPreferences under a qualifier for the member profile cache, and binds
 * the LoginLibrarySharedPreferenceManager singleton. Both are built from the Koin Android context.
 */
package com.privovio.loginlibrary.di

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** The preferences that keep the member profile cache. */
val LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED = named("login_member_profile_shared_pref")

val loginSharedPreferencesModule = module {
    // Only a get call that passes this same qualifier resolves this binding, and a plain
    // SharedPreferences lookup does not match it.
    single<SharedPreferences>(LOGIN_MEMBER_PROFILE_SHARED_PREF_NAMED) {
        PreferenceManager.getDefaultSharedPreferences(androidContext())
    }
    single<LoginLibrarySharedPreferenceManager> { LoginLibrarySharedPreferenceManager.getInstance(androidContext()) }
}
