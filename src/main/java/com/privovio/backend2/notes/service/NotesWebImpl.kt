/*
 * Implements NotesWeb with one request, run on the dispatcher inside runCatching so network and
 * HTTP errors come back as a failed Result. No shared call helper is used, because the body is a
 * plain list.
 */
package com.privovio.backend2.notes.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notes.service.api.getnotesbytags.Note
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * dispatcher defaults to Dispatchers.IO; a test can inject its own.
 */
internal class NotesWebImpl(
    private val service: NotesService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : NotesWeb {

    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        lastNoteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<Note>> = withContext(dispatcher) {
        runCatching {
            val response = service.getNotesByTags(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                lastNoteId = lastNoteId,
                fetchCount = fetchCount,
                tags = tags
            )
            // Status is checked first, since a non-2xx Response carries no parsed body.
            if (!response.isSuccessful) throw HttpException(response)
            // The list is not a CMoneyError, so no server error detail is checked. An empty list
            // is a success; only a missing body fails.
            response.body() ?: throw EmptyBodyException()
        }
    }
}
