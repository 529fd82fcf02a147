/*
 * Binds IForumPageBuilder to one shared ForumPageBuilder, so every injection gets the same
 * instance.
 */
package com.privovio.community.di

import com.privovio.community.model.forum.ForumPageBuilder
import com.privovio.community.model.forum.IForumPageBuilder
import org.koin.dsl.module

internal val communityParserModule = module {
    single<IForumPageBuilder> {
        ForumPageBuilder()
    }
}
