/*
 * Registers Koin bindings for the community preferences, the user and Gson. Koin resolves
 * definitions lazily, so the preferences wrapper can depend on the raw SharedPreferences declared
 * after it.
 */
package com.privovio.community.di

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.CommunitySharedPreferencesImpl
import com.privovio.community.variable.User
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

internal val communityBaseModule = module {
    single<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME) {
        CommunitySharedPreferencesImpl(
            get(COMMUNITY_SHARED_PREFERENCES_INSTANCES)
        )
    }
    single<SharedPreferences>(COMMUNITY_SHARED_PREFERENCES_INSTANCES) {
        androidApplication().getSharedPreferences(
            PreferenceConst.NAME,
            MODE_PRIVATE
        )
    }

    // This is a factory, not a single, so every injection runs the builder again instead of
    // reusing one User.
    factory<User> {
        User.Builder().build(get(COMMUNITY_SHARED_PREFERENCES_NAME))
    }

    // Lenient mode accepts loosely formed JSON, and turning off HTML escaping leaves characters
    // such as < and = unescaped.
    single<Gson>(COMMUNITY_GSON_NAME) {
        GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .create()
    }
}
