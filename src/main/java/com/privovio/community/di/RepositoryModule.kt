/*
 * Declares the Koin module that builds each repository once per container from data sources
 * registered in other modules. Qualified lookups choose between remote and local implementations
 * of the same interface, so each constant must match the qualifier used where that source is
 * registered. Only ChatRepository is registered without a qualifier.
 */
package com.privovio.community.di

import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.model.labelstock.LabelStockRepository
import com.privovio.community.model.livestream.LiveStreamRepository
import com.privovio.community.model.livestream.detail.chat.ChatRepository
import com.privovio.community.model.newpost.NewPostRepository
import com.privovio.community.model.postdetail.PostDetailRepository
import com.privovio.community.model.video.VideoProRepository
import com.privovio.community.model.writing.WritingRepository
import org.koin.dsl.module

val communityRepositoryModule = module {
    single<ForumRepository>(COMMUNITY_FORUM_REPOSITORY) {
        // The first three arguments are found by type alone, the fourth by qualifier; their order
        // must match createForumProRepository's parameters.
        createForumProRepository(get(), get(), get(), get(COMMUNITY_FORUM_POST_LOCAL_DATASOURCE))
    }
    single<NewPostRepository>(COMMUNITY_NEW_POST_REPOSITORY) {
        createNewPostProRepository(get(), get())
    }
    single<LabelStockRepository>(COMMUNITY_LABEL_STOCK_SEARCH_REPOSITORY) {
        // Remote source first, then local, then the entry registered under
        // COMMUNITY_SHARED_PREFERENCES_NAME.
        createLabelStockProRepository(
            get(COMMUNITY_LABEL_STOCK_REMOTE_DATASOURCE),
            get(COMMUNITY_LABEL_STOCK_LOCAL_DATASOURCE),
            get(COMMUNITY_SHARED_PREFERENCES_NAME)
        )
    }
    single<PostDetailRepository>(COMMUNITY_POST_DETAIL_REPOSITORY) {
        createPostDetailProRepository(get(), get())
    }

    single<WritingRepository>(COMMUNITY_WRITING_REPOSITORY) {
        createWritingProRepository(
            get(), get(COMMUNITY_WRITING_REMOTE_DATASOURCE), get(COMMUNITY_WRITING_LOCAL_DATASOURCE)
        )
    }
    single<VideoProRepository>(COMMUNITY_VIDEO_REPOSITORY) {
        // Local source comes before remote here, the reverse of the writing and label stock
        // repositories.
        createVideoProRepository(get(COMMUNITY_VIDEO_LOCAL_DATASOURCE), get(COMMUNITY_VIDEO_REMOTE_DATASOURCE))
    }
    single<LiveStreamRepository>(COMMUNITY_LIVE_STREAM_REPOSITORY) {
        // Uses the live stream service registered in RemoteSourceModule under this same qualifier.
        createLiveStreamProRepository(get(COMMUNITY_LIVE_STREAM_REMOTE_SERVICE))
    }
    single<ChatRepository> {
        createChatProRepository(get(), get())
    }
}
