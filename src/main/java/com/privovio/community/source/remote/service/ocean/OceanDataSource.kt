package com.privovio.community.source.remote.service.ocean

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.ocean.service.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.backend2.ocean.service.api.getmanagerlist.GetManagerList
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.backend2.ocean.service.api.variable.SuccessResult
import com.privovio.community.variable.forum.ImpeachReason

/**
 * Ocean service
 */
internal interface OceanDataSource {

    /**
     * Get community forum page
     */
    suspend fun getForumPage(
        memberApiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        articleNeedInfo: ArticleNeedInfo
    ): Result<GetChannelLatestArticleResponse>

    /**
     * Get manager list
     */
    suspend fun getManagerList(
        apiParam: MemberApiParam,
        needInfo: Int,
        channelId: Long
    ): Result<GetManagerList>

    /**
     * Impeach article
     */
    suspend fun impeachArticle(
        memberApiParam: MemberApiParam,
        articleId: Long,
        impeachReason: ImpeachReason
    ): Result<SuccessResult>

    /**
     * Delete article
     */
    suspend fun deleteArticle(
        apiParam: MemberApiParam,
        articleId: Long
    ): Result<SuccessResult>

    /**
     * is joined the club
     */
    suspend fun isJoinedClub(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<HasJoinedClubComplete>

    /**
     * update bookmark post
     * @param articleId article id
     * @param isBookmark bookmark?
     */
    suspend fun updateBookmarkPost(
        memberApiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean
    ): Result<SuccessResult>
}
