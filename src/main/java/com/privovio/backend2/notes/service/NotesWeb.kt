/*
 * Declares the app-facing note fetch, which returns a Result instead of throwing.
 */
package com.privovio.backend2.notes.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notes.service.api.getnotesbytags.Note

/**
 * Written posts by tag. Failures come back inside Result: HttpException or EmptyBodyException.
 */
interface NotesWeb {
    /**
     * All arguments go to the service unchanged. An empty tags list sends no Tags value at all.
     */
    suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        lastNoteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<Note>>
}
