package com.privovio.community.source

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

/**
 * Every call reports through its suspend block instead of returning a value, so callers get
 * success or error inside the same coroutine.
 */
interface ForumDataSource {

    /**
     * 取得原本存取的文章頁面
     *
     * @param block 中回傳資料或錯誤
     *
     * @see CommunityForumPage 可能存在的值
     */
    suspend fun getCacheForumPage(block: suspend (Result<CommunityForumPage>) -> Unit)

    /**
     * 更新文章頁面
     *
     * @param communityForumPage 要更新的頁面
     * @param block 更新結果
     *
     * @see CommunityForumPage 可能存在的值
     */
    suspend fun updateForumPage(
        communityForumPage: CommunityForumPage,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 取得指定頻道下所有文章
     *
     * @param apiParam 要使用的 MemberApiParam
     * @param channelId 指定頻道id
     * @param baseArticleId 從哪篇文章之後取
     * @param fetchCount 要取幾篇文章
     * @param block 取得的結果
     *
     * @see CommunityForumPage 可能存在的值
     */
    suspend fun getForumPage(
        memberApiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 更新cache資料
     *
     * @param posts 要更新的文章
     */
    suspend fun saveForumPosts(
        channelId: Long,
        baseArticleId: Long,
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 按讚文章
     *
     * @param apiParam 要使用的 MemberApiParam
     * @param isLiked 按讚或收回
     * @param post 要按卻是的文章
     * @param block 結果
     */
    suspend fun likePost(
        memberApiParam: MemberApiParam,
        isLiked: Boolean,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 收藏文章
     *
     * @param articleId 要收藏的文章id
     * @param bookmarking 收藏或取消
     * @param block 結果
     */
    suspend fun updateBookmarkPost(
        articleId: Long,
        bookmarking: Boolean,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 更新使用者icon對應排行榜Map
     *
     * @param owner 管理者
     * @param supervisors 小編們
     * @param block 全部listener操作結束
     */
    suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 更新整個頁面內所有[id]的文章為更新後的[article]
     *
     * @param id 指定更新id
     * @param article 更新後的文章資料
     * @param block 更新結果
     */
    suspend fun updateDetail(
        id: Long,
        article: GetSingleArticleResponse,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 更新文章內容
     *
     * @param posts 要更新的文章們
     * @param block 更新結果
     */
    suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 展開指定文章
     *
     * @param post 要展開的文章
     * @param block 展開結果
     */
    suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 取得推廣文章列表
     *
     * @param apiParam Api param
     * @param channelId idea或廣告id
     * @param baseArticleId 從哪篇文章id開始
     * @param fetchCount 要取幾篇文章
     * @param block 取得結果
     */
    suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * 要求後台刪除文章id的[postId]文章
     *
     * @param postId 要被刪的文章id
     * @param block 成功刪除就回傳刪除後的頁面 否則回傳錯誤
     */
    suspend fun deletePost(
        postId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )
}
