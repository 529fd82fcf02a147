/*
 * Loads a forum post's replies and handles like, reply, bookmark and rank actions for a
 * post-detail screen, keeping the current PostDetail in a PostDetailManager and reporting each
 * outcome through a SuspendBlock callback. Network results are turned into Reply objects and given
 * to the manager, which both holds the cached state and calls the callback. Like and bookmark
 * actions change the cached state first, then ask the server, and reverse the local change if the
 * server rejects it or the call fails. Because of this, one action can pass the caller's block to
 * the manager twice: once for the local change and once for the server's answer.
 */
package com.privovio.community.model.postdetail

import androidx.annotation.VisibleForTesting
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each repository gets its own PostDetailManager unless one is injected, so the cached detail is
 * not shared with other instances; the dispatcher can be swapped, for example in tests.
 */
internal class PostDetailProRepository(
    /**
     * For fetching article, replying article and like replied article action,
     */
    @VisibleForTesting
    internal val remoteDataSource: OceanDataSourceV0,
    /**
     * For updating bookmark action
     */
    private val oceanDataSource: OceanDataSource,
    /**
     * For handling post data state
     */
    @VisibleForTesting
    internal val detailManager: PostDetailManager = PostDetailManager(),
    /**
     * Used in [withContext]
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : PostDetailRepository {
    /**
     * The post in the result is always the one passed in; only its replies come from the server. A
     * failed request goes straight to block and leaves the manager's cache untouched.
     */
    override suspend fun fetchDetail(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: SuspendBlock<PostDetail>
    ) = withContext(ioDispatcher) {
        // One Reply.Builder converts every server reply, and replies it builds as null are
        // dropped. For example, three server replies of which one cannot be built give a
        // PostDetail with two replies; a null replyList gives an empty list.
        remoteDataSource.fetchDetail(apiParam, post.id) { result ->
            result.fold(
                onSuccess = {
                    val builder: Reply.Builder = Reply.Builder()
                    val replyList: List<Reply> = it.replyList
                        ?.map { articleReply -> builder.build(articleReply) }
                        ?.mapNotNull { reply -> reply }
                        ?: emptyList()
                    val postDetail = PostDetail(
                        post = post,
                        replies = replyList
                    )
                    detailManager.cachePostDetail(postDetail, block)
                },
                onFailure = {
                    block(Result.failure(it))
                }
            )
        }
    }

    /**
     * Runs on the caller's dispatcher, since it only touches local state.
     */
    override suspend fun expandPost(post: ForumPost, block: SuspendBlock<PostDetail>) =
        detailManager.expandPost(post, block)

    /**
     * Here isLike is always true, so this method only adds a like; isLike = false appears only in
     * the rollback paths.
     */
    override suspend fun likeReply(
        apiParam: MemberApiParam,
        reply: Reply,
        block: SuspendBlock<PostDetail>
    ) = withContext(ioDispatcher) {
        // The like is applied locally before the network call so the screen can update at once; if
        // this local step fails, the error reaches block but the server request below is still
        // sent.
        detailManager.likeReply(
            isLike = true,
            reply = reply,
            block = { result ->
                result.fold(
                    onSuccess = {
                        detailManager.getCacheDetail(block)
                    },
                    onFailure = {
                        block(Result.failure(it))
                    }
                )
            }
        )
        // Replies are liked through the same likeArticle endpoint as posts, keyed by the reply's
        // id.
        remoteDataSource.likeArticle(
            memberApiParam = apiParam,
            articleId = reply.id,
            block = { result ->
                result.fold(
                    onSuccess = {
                        if (it.isSuccess == true) {
                            // A null isSuccess counts as a rejection and takes the rollback path,
                            // just like false. When the rollback itself succeeds, block gets the
                            // restored detail rather than an error.
                            detailManager.getCacheDetail(block)
                        } else {
                            // The server rejected the like, so undo the local change
                            detailManager.likeReply(
                                isLike = false,
                                reply = reply,
                                block = { rollbackResult ->
                                    rollbackResult.fold(
                                        onSuccess = {
                                            detailManager.getCacheDetail(block)
                                        },
                                        onFailure = {
                                            block(Result.failure(it))
                                        }
                                    )
                                }
                            )
                        }
                    },
                    onFailure = { error ->
                        detailManager.likeReply(
                            isLike = false,
                            reply = reply,
                            block = { rollbackResult ->
                                rollbackResult.fold(
                                    onSuccess = {
                                        block(Result.failure(error))
                                    },
                                    onFailure = {
                                        block(Result.failure(it))
                                    }
                                )
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Unlike liking, nothing is added locally first: the reply enters the cache only after the
     * server returns it and it can be built into a Reply.
     */
    override suspend fun replyPost(
        user: User,
        post: ForumPost,
        text: String,
        images: List<Image>,
        time: Calendar,
        block: SuspendBlock<PostDetail>
    ) = withContext(ioDispatcher) {
        remoteDataSource.replyArticle(
            memberApiParam = user.toMemberApiParam(),
            articleId = post.id,
            content = text,
            images = images,
            block = { result ->
                result.fold(
                    onSuccess = {
                        val builder: Reply.Builder = Reply.Builder()
                        when (val reply: Reply? = builder.build(it)) {
                            // A server response that the builder cannot turn into a Reply is
                            // reported as a failure, and the cached detail is left unchanged.
                            null -> {
                                block(
                                    Result.failure(
                                        RuntimeException("API返回文章回覆結構異常")
                                    )
                                )
                            }
                            else -> {
                                // The manager adds the new reply to the cached detail and passes
                                // the result to the caller's block.
                                detailManager.appendReply(reply, block = block)
                            }
                        }
                    },
                    onFailure = {
                        block(Result.failure(it))
                    }
                )
            }
        )
    }

    /**
     * Follows the same steps as likeReply but for the post itself: a local like, then likeArticle
     * with post.id, then a rollback with isLike = false if the server rejects the like or the call
     * fails.
     */
    override suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: SuspendBlock<PostDetail>
    ) = withContext(ioDispatcher) {
        // The local like comes first, so block may receive the updated detail before the server
        // has answered.
        detailManager.likePost(
            isLike = true,
            post = post,
            block = { result ->
                result.fold(
                    onSuccess = {
                        detailManager.getCacheDetail(block)
                    },
                    onFailure = {
                        block(Result.failure(it))
                    }
                )
            }
        )
        // Sent even when the local like above failed.
        remoteDataSource.likeArticle(
            memberApiParam = apiParam,
            articleId = post.id,
            block = { result ->
                result.fold(
                    onSuccess = {
                        if (it.isSuccess == true) {
                            // Only an explicit true from the server keeps the like; null or false
                            // lead to the rollback below.
                            detailManager.getCacheDetail(block)
                        } else {
                            // The server rejected the like, so undo the local change
                            detailManager.likePost(
                                isLike = false,
                                post = post,
                                block = { rollbackResult ->
                                    rollbackResult.fold(
                                        onSuccess = {
                                            detailManager.getCacheDetail(block)
                                        },
                                        onFailure = {
                                            block(Result.failure(it))
                                        }
                                    )
                                }
                            )
                        }
                    },
                    onFailure = { error ->
                        detailManager.likePost(
                            isLike = false,
                            post = post,
                            block = { rollbackResult ->
                                rollbackResult.fold(
                                    onSuccess = {
                                        block(Result.failure(error))
                                    },
                                    onFailure = {
                                        block(Result.failure(it))
                                    }
                                )
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Applies only to the cached detail; no network call is made and the dispatcher is not
     * switched.
     */
    override suspend fun updateUserRank(
        owner: Author,
        supervisors: List<Author>,
        block: SuspendBlock<PostDetail>
    ) = detailManager.updateUserRank(owner, supervisors, block)

    /**
     * Not wrapped in withContext, so the local update and the oceanDataSource call run on the
     * caller's dispatcher. The data source returns a Result directly instead of taking a callback.
     */
    override suspend fun updateBookmarkPost(
        apiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean,
        block: SuspendBlock<PostDetail>
    ) {
        detailManager.updateBookmarkPost(
            articleId = articleId,
            isBookmark = isBookmark,
            block = { result ->
                result.onFailure {
                    // Only a failed local update is reported here; a successful one is reported
                    // after the server answers, so block gets a single success from this method.
                    block(Result.failure(it))
                }
            }
        )
        // The server request is sent whatever the outcome of the local update above.
        oceanDataSource.updateBookmarkPost(
            memberApiParam = apiParam,
            articleId = articleId,
            isBookmark = isBookmark
        ).fold(
            onSuccess = {
                if (it.isSuccess == true) {
                    // Confirmed: the cached detail, already holding the new bookmark state, is
                    // passed to block. A null or false isSuccess takes the rollback branch, which
                    // restores the previous bookmark state by passing !isBookmark.
                    detailManager.getCacheDetail(block)
                } else {
                    // The server rejected the change, so restore the previous bookmark state
                    detailManager.updateBookmarkPost(
                        articleId = articleId,
                        isBookmark = !isBookmark,
                        block = { result ->
                            result.fold(
                                onSuccess = {
                                    detailManager.getCacheDetail(block)
                                },
                                onFailure = {
                                    block(Result.failure(it))
                                }
                            )
                        }
                    )
                }
            },
            onFailure = { error ->
                detailManager.updateBookmarkPost(
                    articleId = articleId,
                    isBookmark = !isBookmark,
                    block = { result ->
                        result.fold(
                            onSuccess = {
                                block(Result.failure(error))
                            },
                            onFailure = {
                                block(Result.failure(it))
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Drops the manager's cached post detail so it is not kept after the screen that owns this
     * repository is cleared.
     */
    override fun onCleared() {
        detailManager.clearCache()
    }
}
