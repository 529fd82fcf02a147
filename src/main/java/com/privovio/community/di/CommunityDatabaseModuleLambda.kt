/*
 * Provides one CommunityDatabase built from the qualified community preferences and the
 * Application, so every consumer shares the same database instance.
 */
package com.privovio.community.di

import android.app.Application
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.utils.CommunitySharedPreferences
import org.koin.dsl.module

internal val communityDatabaseModule = module {
    single {
        CommunityDatabase.get(get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME), get<Application>())
    }
}
