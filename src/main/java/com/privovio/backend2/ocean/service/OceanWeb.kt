/*
 * Declares the channel forum calls for app code. Each takes the member's MemberApiParam and
 * returns a Result. Only getChannelLatestArticle takes a typed ArticleNeedInfo; the others pass
 * raw Int codes.
 */
package com.privovio.backend2.ocean.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.ocean.service.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.backend2.ocean.service.api.getmanagerlist.GetManagerList
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.backend2.ocean.service.api.variable.SuccessResult

/**
 * Forum channels: latest articles, managers, report (impeach), delete, club membership, collect.
 * Failures come back inside Result: HttpException, EmptyBodyException or ServerException.
 */
interface OceanWeb {
    /**
     * @param lastId the articles come from before this one
     */
    suspend fun getChannelLatestArticle(
        apiParam: MemberApiParam,
        lastId: Long,
        fetchCount: Int,
        latestCommentOnly: Boolean,
        channelIds: List<Long>,
        needInfo: ArticleNeedInfo
    ): Result<GetChannelLatestArticleResponse>

    /**
     * needInfo is a raw Int, sent unchanged.
     */
    suspend fun getManagerList(apiParam: MemberApiParam, needInfo: Int, channelId: Long): Result<GetManagerList>

    /**
     * reason is free text, sent as is.
     */
    suspend fun impeachArticle(apiParam: MemberApiParam, articleId: Long, reason: String): Result<SuccessResult>

    /**
     * Deletes one article by id.
     */
    suspend fun deleteArticle(apiParam: MemberApiParam, articleId: Long): Result<SuccessResult>

    /**
     * joinType is a raw Int, sent unchanged.
     */
    suspend fun isJoinedClub(apiParam: MemberApiParam, channelId: Long, joinType: Int): Result<HasJoinedClubComplete>

    /**
     * Sets one article's collect state to isCollected.
     */
    suspend fun changeCollectArticleState(
        apiParam: MemberApiParam,
        articleId: Long,
        isCollected: Boolean
    ): Result<SuccessResult>
}
