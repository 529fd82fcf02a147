package com.privovio.community.model.forum

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

/**
 * Most calls report through a suspend callback that receives a Result of the whole
 * CommunityForumPage rather than returning a value. impeachPost and isJoinForum instead return
 * their Result directly.
 */
interface ForumRepository {

    /**
     * Update user's rank map.
     *
     * @param owner Group's owner
     * @param supervisors Group's supervisor
     */
    suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 拿首頁文章
     *
     * @param needInfo request param
     */
    suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: ArticleNeedInfo,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 拿首頁文章
     * webService
     */
    suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    // TODO: 移除這支功能並使用 [getForumPage]
    /**
     * 拿第一筆舊文章
     *
     * @param fetchCount 0則表示沒上限
     */
    suspend fun getOldForumPosts(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: ArticleNeedInfo,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 開比對要的貼文開始，拿到最新的讚數
     */
    suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * update or remove your bookmark article
     */
    suspend fun updateBookmarkPost(
        apiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 展开动态贴文
     *
     * @param post 点击到的动态贴文
     */
    suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 刪除文章
     *
     * @param articleId 文章id
     */
    suspend fun deletePost(
        apiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 檢舉文章
     *
     * @param articleId 文章id
     * @param reason [ImpeachReason] 理由
     */
    suspend fun impeachPost(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<Unit>

    /**
     * 拿api或是cache 新資料
     *
     * @param id 貼文id
     */
    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 取得討論串是否加入，使用別人ID發送post catch ApiException 並回傳 結果
     *
     * @param channelId 討論串ID
     *
     * @return result -> 成功是回傳 false，失敗回傳 true, Exception -> 為其他失敗
     */
    suspend fun isJoinForum(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<Boolean>

    /**
     * 更新 cache
     *
     * @param posts 討論串貼文使用這比對更新
     */
    suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 取得目前的快取資料
     *
     * @param block 回傳結果
     */
    suspend fun getCachePage(block: suspend (Result<CommunityForumPage>) -> Unit)
}
