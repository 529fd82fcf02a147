/*
 * Defines how to load writing posts by note id, count and tags, and how to get a login URL for
 * viewing writing.
 */
package com.privovio.community.model.writing

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.writing.WritingPost

interface WritingRepository {

    suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>>

    suspend fun getAccessTokenToLookWriting(apiParam: MemberApiParam): Result<String>
}
