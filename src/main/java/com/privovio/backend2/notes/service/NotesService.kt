package com.privovio.backend2.notes.service

import com.privovio.backend2.notes.service.api.getnotesbytags.Note
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Written posts. The member is named by AppId, Guid and AuthToken in the query.
 */
interface NotesService {

    /**
     * Notes older than lastNoteId that carry one of the tags (Tags is sent once per tag), newest
     * first, at most fetchCount.
     */
    @GET("NotesService/api/Notes/GetNotesByTags")
    suspend fun getNotesByTags(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("LastNoteId") lastNoteId: Long,
        @Query("FetchCount") fetchCount: Int,
        @Query("Tags") tags: List<String>
    ): Response<List<Note>>
}
