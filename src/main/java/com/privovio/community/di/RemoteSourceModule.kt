/*
 * Declares the Koin module of remote data sources, each built once per container through a factory
 * function from dependencies Koin resolves. Most entries are registered under qualifier constants,
 * so consumers must request them with the same qualifier. TalkDataSource, OceanDataSource,
 * OceanDataSourceV0 and CommonMobileDataSource are registered by type alone.
 */
package com.privovio.community.di

import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.source.MediaDataSource
import com.privovio.community.source.MediaMobileService
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.remote.service.mobile.common.CommonMobileDataSource
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.source.remote.service.talk.RemoteTalkDataSource
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.source.remote.service.talk.TalkService
import org.koin.dsl.module

val communityRemoteDataSourceModule = module {
    // The qualifier lets a local source of the same interface coexist; RepositoryModule selects
    // this one with the same constant.
    single<LabelStockDataSource>(COMMUNITY_LABEL_STOCK_REMOTE_DATASOURCE) {
        createLabelStockRemoteDataSource(get())
    }
    single<WritingDataSource>(COMMUNITY_WRITING_REMOTE_DATASOURCE) {
        createWritingRemoteDataSource(get())
    }

    single<VideoDataSource>(COMMUNITY_VIDEO_REMOTE_DATASOURCE) {
        createVideoRemoteDataSource(get())
    }

    //media play remote
    single<MediaDataSource>(COMMUNITY_MEDIA_PLAY_REMOTE_SOURCE) {
        createMediaPlayRemoteSource(get())
    }

    //LiveStream
    single<MediaMobileService>(COMMUNITY_LIVE_STREAM_REMOTE_SERVICE) {
        createLiveStreamRemoteService(get())
    }

    single<TalkDataSource> {
        // Resolves the unqualified TalkService singleton from communityRemoteServiceModule, so
        // that module must be loaded as well or resolution fails.
        RemoteTalkDataSource(get<TalkService>())
    }
    single<OceanDataSource> {
        createRemoteOceanDataSource(get())
    }

    single<OceanDataSourceV0> {
        // All three arguments are resolved by inferred parameter type, so each needs an
        // unqualified definition somewhere in the loaded modules.
        createRemoteOceanMobileDataSource(get(), get(), get())
    }

    single<CommonMobileDataSource> {
        createRemoteCommonMobileDataSource(get())
    }
}
