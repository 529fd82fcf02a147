/*
 * Checks NotesWeb against the local backend: a tag query comes back as parsed notes, and an HTTP
 * error or an empty body becomes a failed Result instead of a thrown exception.
 */
package com.privovio.backend2

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.notes.di.notesServiceModule
import com.privovio.backend2.notes.service.NotesWeb
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class NotesWebTest : LocalBackend(notesServiceModule) {
    private val web get() = get<NotesWeb>()

    @Test
    fun `writing posts are fetched by tags before the last note`() = call {
        reply("""[{"NoteId":88,"Title":"Weekly","CreateTime":1700000000}]""")

        // Each tag becomes its own Tags parameter, so listOf("etf", "div") goes out as
        // Tags=etf&Tags=div, after the member's AppId, Guid and AuthToken and the paging values.
        val notes = web.fetchWritingPost(member, lastNoteId = 90, fetchCount = 5, tags = listOf("etf", "div")).getOrThrow()

        assertEquals(88L, notes.single().noteId)
        assertEquals(
            "/NotesService/api/Notes/GetNotesByTags?AppId=9&Guid=guid-1&AuthToken=token-1&LastNoteId=90&FetchCount=5&Tags=etf&Tags=div",
            server.takeRequest().path
        )
    }

    @Test
    fun `an HTTP error or no body fail the call`() = call {
        // Replies are queued in order: the first call gets the 503 and the second gets a 204 with
        // no body.
        reply("[]", code = 503)
        reply("", code = 204)

        val results = (1..2).map { web.fetchWritingPost(member, 0, 5, listOf("etf")) }

        assertEquals(503, (results[0].exceptionOrNull() as HttpException).code())
        assertTrue(results[1].exceptionOrNull() is EmptyBodyException)
    }
}
