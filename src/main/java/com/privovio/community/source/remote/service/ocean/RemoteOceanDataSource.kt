/*
 * Implements the ocean data source by forwarding each call to the OceanWeb client. Along the way
 * it renames arguments and supplies fixed values where the web API needs more than the interface
 * gives. Each client Result is returned unchanged, so failures reach callers exactly as OceanWeb
 * reports them.
 */
package com.privovio.community.source.remote.service.ocean

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.ocean.service.OceanWeb
import com.privovio.backend2.ocean.service.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.backend2.ocean.service.api.getmanagerlist.GetManagerList
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.backend2.ocean.service.api.variable.SuccessResult
import com.privovio.community.variable.forum.ImpeachReason

/**
 * Ocean service
 */
internal class RemoteOceanDataSource(private val oceanWeb: OceanWeb) : OceanDataSource {

    /**
     * Parameter names differ from the interface's, so named-argument calls made through
     * OceanDataSource must use the interface names.
     */
    override suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: ArticleNeedInfo
    ): Result<GetChannelLatestArticleResponse> {
        // The single channel is wrapped in a one-item list, and latestCommentOnly is fixed to
        // false. baseArticleId is sent as the lastId paging cursor.
        return oceanWeb.getChannelLatestArticle(
            apiParam = apiParam,
            lastId = baseArticleId,
            fetchCount = fetchCount,
            latestCommentOnly = false,
            channelIds = listOf(channelId),
            needInfo = needInfo
        )
    }

    override suspend fun getManagerList(
        apiParam: MemberApiParam,
        needInfo: Int,
        channelId: Long
    ): Result<GetManagerList> {
        return oceanWeb.getManagerList(
            apiParam = apiParam,
            needInfo = needInfo,
            channelId = channelId
        )
    }

    override suspend fun impeachArticle(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<SuccessResult> {
        // Only the reason's message text is sent, not the ImpeachReason itself.
        return oceanWeb.impeachArticle(
            apiParam = apiParam,
            articleId = articleId,
            reason = reason.message
        )
    }

    override suspend fun deleteArticle(apiParam: MemberApiParam, articleId: Long): Result<SuccessResult> {
        return oceanWeb.deleteArticle(
            apiParam = apiParam,
            articleId = articleId
        )
    }

    override suspend fun isJoinedClub(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<HasJoinedClubComplete> {
        // joinType is always 3 here, so callers of this method cannot ask with another join type.
        return oceanWeb.isJoinedClub(
            apiParam = apiParam,
            channelId = channelId,
            joinType = 3
        )
    }

    override suspend fun updateBookmarkPost(
        apiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean
    ): Result<SuccessResult> {
        // Bookmarking maps to the service's collect state: isBookmark true asks for the article to
        // be collected, and false asks for it not to be.
        return oceanWeb.changeCollectArticleState(
            apiParam = apiParam,
            articleId = articleId,
            isCollected = isBookmark
        )
    }
}
