/*
 * Exposes forum operations behind ForumRepository by combining two remote sources with a local
 * source that keeps a cached CommunityForumPage. Most results reach the caller through a suspend
 * block callback rather than a return value, and one call can invoke that callback more than once.
 * Remote pages are built with pageBuilder, while detail, deletion and rank updates go through
 * localDataSource so the cached page stays current. Likes and bookmarks are applied locally first,
 * then sent to the server, and undone locally if the server rejects or fails. Callbacks are often
 * run inside NonCancellable so a result already obtained still reaches the caller after
 * cancellation.
 */
package com.privovio.community.model.forum

import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Every withContext(ioDispatcher) below runs on the injected dispatcher, which defaults to
 * Dispatchers.IO; the methods that call localDataSource directly without withContext run on the
 * caller's context.
 */
internal class ForumProRepository(
    private val pageBuilder: IForumPageBuilder,
    private val oceanDataSource: OceanDataSource,
    private val remoteDataSource: OceanDataSourceV0,
    private val localDataSource: ForumDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ForumRepository {

    /**
     * On a remote failure the error is not handed to block; localDataSource.getForumPage is asked
     * for the page with the same paging arguments and reports through block itself.
     */
    override suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: ArticleNeedInfo,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        oceanDataSource.getForumPage(
            memberApiParam = apiParam,
            channelId = channelId,
            baseArticleId = baseArticleId,
            fetchCount = fetchCount,
            articleNeedInfo = needInfo
        ).onSuccess {
            val forumPage = pageBuilder.build(baseArticleId, it)
            // NonCancellable keeps the block call from being interrupted by cancellation once the
            // page has been built.
            withContext(NonCancellable) {
                block(Result.success(forumPage))
            }
        }.onFailure {
            localDataSource.getForumPage(
                memberApiParam = apiParam,
                channelId = channelId,
                baseArticleId = baseArticleId,
                fetchCount = fetchCount,
                block = block
            )
        }
        // The trailing Unit makes the lambda, and so the inferred return type of this override,
        // Unit instead of the Result from the onSuccess/onFailure chain.
        Unit
    }

    /**
     * Same remote call and page building as getForumPage, but a failure goes straight to block
     * with no local fallback.
     */
    override suspend fun getOldForumPosts(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: ArticleNeedInfo,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        oceanDataSource.getForumPage(
            memberApiParam = apiParam,
            channelId = channelId,
            baseArticleId = baseArticleId,
            fetchCount = fetchCount,
            articleNeedInfo = needInfo
        ).onSuccess {
            val forumPage = pageBuilder.build(baseArticleId, it)
            withContext(NonCancellable) {
                block(Result.success(forumPage))
            }
        }.onFailure {
            block(Result.failure(it))
        }
        Unit
    }

    override suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        // The remote result is not delivered as is: a success is first merged into the local cache
        // by updateDetail, keyed by id, which then calls block, while a failure is passed through
        // unchanged.
        remoteDataSource.fetchDetail(
            memberApiParam = apiParam,
            articleId = id,
            block = { result ->
                withContext(NonCancellable) {
                    result.fold(
                        onSuccess = { localDataSource.updateDetail(id, it, block) },
                        onFailure = { block(Result.failure(it)) }
                    )
                }
            }
        )
        Unit
    }

    override suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        // Purely local; no remote call is made.
        localDataSource.expandForumPost(
            post = post, block = block
        )
    }

    override suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        // Optimistic step: the post is marked liked locally and block receives that page before
        // the server has answered.
        localDataSource.likePost(
            memberApiParam = apiParam,
            isLiked = true,
            post = post,
            block = {
                withContext(NonCancellable) {
                    block(it)
                }
            }
        )
        // The server's answer decides the second callback. With isSuccess true, block gets the
        // cached page. With false or null, the like is undone locally and block gets the reverted
        // page. With a transport failure, the like is also undone, but block gets the failure
        // cause. In each case block is called twice.
        remoteDataSource.likeArticle(
            memberApiParam = apiParam,
            articleId = post.id,
            block = {
                it.onSuccess { response ->
                    if (response.isSuccess == true) {
                        localDataSource.getCacheForumPage(block)
                    } else {
                        // Revert the local like when the server rejects it
                        localDataSource.likePost(
                            memberApiParam = apiParam,
                            isLiked = false,
                            post = post,
                            block = {
                                withContext(NonCancellable) {
                                    block(it)
                                }
                            }
                        )
                    }
                }.onFailure { cause ->
                    localDataSource.likePost(
                        memberApiParam = apiParam,
                        isLiked = false,
                        post = post,
                        block = {
                            withContext(NonCancellable) {
                                block(Result.failure(cause))
                            }
                        }
                    )
                }
            }
        )
        Unit
    }

    override suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        // Serves the current cached page from localDataSource; no request is made with the given
        // paging arguments.
        localDataSource.getCacheForumPage(block)
    }

    override suspend fun impeachPost(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason,
    ): Result<Unit> = withContext(ioDispatcher) {
        oceanDataSource.impeachArticle(
            memberApiParam = apiParam,
            articleId = articleId,
            impeachReason = reason
        ).mapCatching {
            // A missing isSuccess counts as false, and the thrown ServerException(-1, "Impeach
            // Fail") is caught by mapCatching. For example, a response with isSuccess null makes
            // this call return Result.failure.
            val isSuccess = it.isSuccess ?: false
            if (isSuccess) Unit
            else throw ServerException(-1, "Impeach Fail")
        }
    }

    override suspend fun deletePost(
        apiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) = withContext(ioDispatcher) {
        // The server delete comes first, and the post is removed from the local cache only when
        // isSuccess is exactly true. A false or null flag yields a ServerException failure, and a
        // transport error is passed through. In those two cases the cache is left as it was.
        oceanDataSource.deleteArticle(apiParam, articleId)
            .onSuccess {
                if (it.isSuccess == true) {
                    localDataSource.deletePost(articleId) {
                        withContext(NonCancellable) {
                            block(it)
                        }
                    }
                } else {
                    block(Result.failure(ServerException(-1, "Delete Post Fail")))
                }
            }.onFailure {
                block(Result.failure(it))
            }
        Unit
    }

    /**
     * This delegates straight to localDataSource with no dispatcher switch, so it runs in the
     * caller's context.
     */
    override suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) {
        localDataSource.updateUserRankMap(owner, supervisors, block)
    }

    override suspend fun getCachePage(block: suspend (Result<CommunityForumPage>) -> Unit) {
        localDataSource.getCacheForumPage(block)
    }

    override suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    ) {
        localDataSource.updateCache(posts, block)
    }

    /**
     * A null isJoin is read as not joined. A transport failure stays a failure rather than
     * becoming false.
     */
    override suspend fun isJoinForum(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<Boolean> = oceanDataSource.isJoinedClub(
        apiParam,
        channelId
    ).map {
        it.isJoin ?: false
    }

    override suspend fun updateBookmarkPost(
        apiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = withContext(ioDispatcher) {
        // The bookmark state is changed locally first, and block receives that page immediately.
        // This follows the same pattern as likePost.
        localDataSource.updateBookmarkPost(
            articleId = articleId,
            bookmarking = isBookmark,
            block = {
                withContext(NonCancellable) {
                    block(it)
                }
            }
        )
        // After a confirmed success block gets the cached page. A false or null isSuccess, or a
        // failure, sets the bookmark back to !isBookmark. On failure block receives the cause
        // instead of the reverted page.
        oceanDataSource.updateBookmarkPost(
            memberApiParam = apiParam,
            articleId = articleId,
            isBookmark = isBookmark
        ).onSuccess { response ->
            if (response.isSuccess == true) {
                localDataSource.getCacheForumPage(block)
            } else {
                localDataSource.updateBookmarkPost(
                    articleId = articleId,
                    bookmarking = !isBookmark,
                    block = {
                        withContext(NonCancellable) {
                            block(it)
                        }
                    }
                )
            }
        }.onFailure { cause ->
            localDataSource.updateBookmarkPost(
                articleId = articleId,
                bookmarking = !isBookmark,
                block = {
                    withContext(NonCancellable) {
                        block(Result.failure(cause))
                    }
                }
            )
        }
        Unit
    }
}
