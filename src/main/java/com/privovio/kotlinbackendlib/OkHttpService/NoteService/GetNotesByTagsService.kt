/*
 * Sends an asynchronous GET request for notes filtered by tags. The caller packs the filters into
 * GetNotesByTagsParam. startGetServiceAsync then runs the base class step first, sets the response
 * type, builds the call through BackendService.notesService and enqueues it with the inherited
 * callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NoteService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetNotesByTagsResponse

class GetNotesByTagsService: GetServiceBase<GetNotesByTagsService.GetNotesByTagsParam, GetNotesByTagsResponse>() {
    data class GetNotesByTagsParam(
        val noteId: Long,
        val fetchSize: Int,
        val fetchDay: Int,
        val blogId: Int,
        val tags: String,
        val isShowAllFree: Boolean
    ) {
        /**
         * Joins the fields into one query string. For example, noteId 5, fetchSize 10, fetchDay 3,
         * blogId 7, tags "a" and false give
         * "noteid=5&fetchSize=10&fetchday=3&blogid=7&tags=a&isshowallfree=false".
         */
        val getParam: String =
            "noteid=$noteId&" +
            "fetchSize=$fetchSize&" +
            "fetchday=$fetchDay&" +
            "blogid=$blogId&" +
            "tags=$tags&" +
            "isshowallfree=$isShowAllFree"
    }

    override fun startGetServiceAsync(param: GetNotesByTagsParam) {
        super.startGetServiceAsync(param)

        mClass = GetNotesByTagsResponse::class.java
        mCall = BackendService.notesService.getNotesByTags(param)
        mCall.enqueue(mCallback)
    }
}
