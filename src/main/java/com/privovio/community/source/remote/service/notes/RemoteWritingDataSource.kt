/*
 * Fetches writing posts from the notes web service on an IO dispatcher and turns each returned
 * note into a WritingPost; saving is not supported remotely.
 */
package com.privovio.community.source.remote.service.notes

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notes.service.NotesWeb
import com.privovio.community.source.WritingDataSource
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RemoteWritingDataSource(
    private val notesWeb: NotesWeb,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : WritingDataSource {
    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = withContext(ioDispatcher) {
        // A failed web call comes out of getOrThrow and becomes a failed Result. mapCatching
        // likewise turns a builder exception into a failure. Notes for which the builder returns
        // null are dropped, so the list can be shorter than the response.
        runCatching {
            notesWeb.fetchWritingPost(
                apiParam = apiParam,
                lastNoteId = noteId,
                fetchCount = fetchCount,
                tags = tags
            )
                .getOrThrow()
        }
            .mapCatching { notes ->
                notes.mapNotNull { note ->
                    WritingPost.Builder().build(note)
                }
            }
    }

    override suspend fun saveWritingPost(
        noteId: Long,
        posts: List<WritingPost>
    ): Result<List<WritingPost>> {
        // The exception is thrown rather than wrapped in a Result, so it reaches the caller
        // directly.
        throw IllegalArgumentException("No way to save post by remote.")
    }
}
