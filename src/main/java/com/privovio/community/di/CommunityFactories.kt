/*
 * Plain factory functions that build the community's repositories, data sources and network
 * clients from backend web layers, the database and preferences. Most return an interface type, so
 * callers see only the contract and not the concrete Pro classes. Several repositories take remote
 * and local sources of the same type. In those cases argument order is the only thing that tells
 * the two sources apart.
 */
package com.privovio.community.di

import android.app.Application
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.media.service.MediaWeb
import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.notes.service.NotesWeb
import com.privovio.backend2.ocean.service.OceanWeb
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketService
import com.privovio.community.model.forum.ForumProRepository
import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.model.forum.IForumPageBuilder
import com.privovio.community.model.labelstock.LabelStockProRepository
import com.privovio.community.model.labelstock.LabelStockRepository
import com.privovio.community.model.livestream.LiveStreamProRepository
import com.privovio.community.model.livestream.LiveStreamRepository
import com.privovio.community.model.livestream.detail.chat.ChatProRepository
import com.privovio.community.model.livestream.detail.chat.ChatRepository
import com.privovio.community.model.livestream.detail.chat.PhotoUploadHelper
import com.privovio.community.model.newpost.NewPostProRepository
import com.privovio.community.model.newpost.NewPostRepository
import com.privovio.community.model.postdetail.PostDetailProRepository
import com.privovio.community.model.postdetail.PostDetailRepository
import com.privovio.community.model.sticker.StickerUseCase
import com.privovio.community.model.video.VideoProRepository
import com.privovio.community.model.writing.WritingProRepository
import com.privovio.community.model.writing.WritingRepository
import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.source.MediaDataSource
import com.privovio.community.source.MediaMobileService
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.remote.RemoteLabelStockDataSource
import com.privovio.community.source.remote.RemoteMediaPlaySource
import com.privovio.community.source.remote.RemoteVideoDataSource
import com.privovio.community.source.remote.service.mobile.common.CommonMobileDataSource
import com.privovio.community.source.remote.service.mobile.common.RemoteCommonMobileDataSource
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.mobile.ocean.RemoteOceanMobileDataSource
import com.privovio.community.source.remote.service.notes.RemoteWritingDataSource
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.source.remote.service.ocean.RemoteOceanDataSource
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.source.remote.service.talk.TalkService
import com.privovio.community.utils.CommunitySharedPreferences
import okhttp3.OkHttpClient
import retrofit2.Retrofit

// What the community's Koin modules build. The paid-article login page and the chat server are on
// the backend's domain (BackendHelper.defaultDomainUrl), the one setting that points them elsewhere.

internal fun createForumProRepository(
    pageBuilder: IForumPageBuilder,
    oceanDataSource: OceanDataSource,
    remoteDataSource: OceanDataSourceV0,
    localDataSource: ForumDataSource
): ForumRepository = ForumProRepository(pageBuilder, oceanDataSource, remoteDataSource, localDataSource)

/**
 * The new-post repository is given only the tag history DAO, not the whole database.
 */
internal fun createNewPostProRepository(dataSource: OceanDataSourceV0, database: CommunityDatabase): NewPostRepository =
    NewPostProRepository(dataSource, database.tagHistoryDao())

/**
 * remote and local share one interface type, so swapping them still compiles but reverses cache
 * and server; LabelStockProRepository expects remote first.
 */
internal fun createLabelStockProRepository(
    remote: LabelStockDataSource,
    local: LabelStockDataSource,
    sharedPreferences: CommunitySharedPreferences
): LabelStockRepository = LabelStockProRepository(remote, local, sharedPreferences)

/**
 * The post detail repository uses both the OceanDataSourceV0 and the OceanDataSource sources.
 */
internal fun createPostDetailProRepository(
    remoteDataSource: OceanDataSourceV0,
    oceanDataSource: OceanDataSource
): PostDetailRepository = PostDetailProRepository(remoteDataSource, oceanDataSource)

/**
 * BackendHelper.defaultDomainUrl is read when this runs, so the writing repository gets the domain
 * set at that moment.
 */
internal fun createWritingProRepository(
    commonService: CommonMobileDataSource,
    remote: WritingDataSource,
    local: WritingDataSource
): WritingRepository = WritingProRepository(BackendHelper.defaultDomainUrl, commonService, remote, local)

/**
 * Here local comes first and remote second, the reverse of the label stock factory; the inferred
 * return type is the concrete VideoProRepository.
 */
internal fun createVideoProRepository(local: VideoDataSource, remote: VideoDataSource) =
    VideoProRepository(local, remote)

/**
 * Live streams are listed through MediaMobileService, which createLiveStreamRemoteService below
 * implements over MediaWeb.
 */
internal fun createLiveStreamProRepository(mediaService: MediaMobileService): LiveStreamRepository =
    LiveStreamProRepository(mediaService)

/**
 * statusCode is fixed at 0, and each repository gets its own PhotoUploadHelper built from the
 * Application context.
 */
internal fun createChatProRepository(application: Application, talkDataSource: TalkDataSource): ChatRepository =
    ChatProRepository(PhotoUploadHelper(application), talkDataSource, statusCode = 0)

/**
 * A bare client with OkHttp's defaults, without interceptors; createTalkService swaps it into the
 * backend Retrofit.
 */
internal fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

/** On the backend Retrofit's domain and converter, with the community's client. */
internal fun createTalkService(okHttpClient: OkHttpClient, retrofit: Retrofit): TalkService =
    retrofit.newBuilder().client(okHttpClient).build().create(TalkService::class.java)

/**
 * Returns the concrete StickerUseCase type, not an interface.
 */
internal fun createStickerUseCase(talkDataSource: TalkDataSource) = StickerUseCase(talkDataSource)

/**
 * The label stock source works on the Retrofit service directly, bypassing RealTimeAfterMarketWeb
 * and its Result wrapping.
 */
internal fun createLabelStockRemoteDataSource(service: RealTimeAfterMarketService): LabelStockDataSource =
    RemoteLabelStockDataSource(service)

internal fun createWritingRemoteDataSource(notesWeb: NotesWeb): WritingDataSource = RemoteWritingDataSource(notesWeb)

internal fun createVideoRemoteDataSource(mediaWeb: MediaWeb): VideoDataSource = RemoteVideoDataSource(mediaWeb)

/**
 * Video lists and media playback use separate sources, both built on MediaWeb.
 */
internal fun createMediaPlayRemoteSource(mediaWeb: MediaWeb): MediaDataSource = RemoteMediaPlaySource(mediaWeb)

/** The live streams are the media list of the app. */
internal fun createLiveStreamRemoteService(mediaWeb: MediaWeb): MediaMobileService = object : MediaMobileService {
    // Adapts MediaWeb's Result-returning getMediaList to the callback form of MediaMobileService.
    // block runs once, inside this suspend call, with either success or failure. The caller
    // therefore resumes only after block returns.
    override suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamInfo>>) -> Unit
    ) = block(mediaWeb.getMediaList(apiParam, skipCount, fetchCount, chargeType))
}

internal fun createRemoteOceanDataSource(oceanWeb: OceanWeb): OceanDataSource = RemoteOceanDataSource(oceanWeb)

/**
 * The V0 source also needs the Application and the database's pathDao alongside the web layer.
 */
internal fun createRemoteOceanMobileDataSource(
    application: Application,
    database: CommunityDatabase,
    mobileOceanWeb: MobileOceanWeb
): OceanDataSourceV0 = RemoteOceanMobileDataSource(application, database.pathDao(), mobileOceanWeb)

/**
 * Supplies the CommonMobileDataSource type that createWritingProRepository takes as commonService.
 */
internal fun createRemoteCommonMobileDataSource(commonWeb: CommonWeb): CommonMobileDataSource =
    RemoteCommonMobileDataSource(commonWeb)
