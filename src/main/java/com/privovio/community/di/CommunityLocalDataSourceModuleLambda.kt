/*
 * Binds the local forum, label-stock, writing and video data sources as singletons under
 * qualifiers, so a lookup must name the qualifier to get the local implementation of each
 * interface. Each source takes one dependency that Koin resolves by type. The writing and video
 * sources also take the community Gson.
 */
package com.privovio.community.di

import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.local.forumpost.ForumPostLocalDataSource
import com.privovio.community.source.local.labelstock.LabelStockLocalDataSource
import com.privovio.community.source.local.video.VideoLocalDataSource
import com.privovio.community.source.local.writing.WritingLocalDataSource
import org.koin.dsl.module

internal val communityLocalDataSourceModule = module {
    single<ForumDataSource>(COMMUNITY_FORUM_POST_LOCAL_DATASOURCE) {
        ForumPostLocalDataSource(get())
    }

    single<LabelStockDataSource>(COMMUNITY_LABEL_STOCK_LOCAL_DATASOURCE) {
        LabelStockLocalDataSource(get())
    }

    // The named qualifier selects the lenient community Gson, not an unqualified Gson binding.
    single<WritingDataSource>(COMMUNITY_WRITING_LOCAL_DATASOURCE) {
        WritingLocalDataSource(get(), get(COMMUNITY_GSON_NAME))
    }

    single<VideoDataSource>(COMMUNITY_VIDEO_LOCAL_DATASOURCE) {
        VideoLocalDataSource(get(), get(COMMUNITY_GSON_NAME))
    }
}
