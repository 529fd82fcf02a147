package com.privovio.community.source

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.writing.WritingPost

/**
 * 撰寫資料源
 *
 */
interface WritingDataSource {
    /**
     * 取得撰寫文章
     *
     * @param apiParam user information
     * @param noteId 文章id
     * @param fetchCount fetch count
     * @param tags 標籤
     */
    suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>>

    /**
     * Save writing post
     *
     * @param noteId note id
     * @param posts be update to cache
     */
    suspend fun saveWritingPost(noteId: Long, posts: List<WritingPost>): Result<List<WritingPost>>
}
