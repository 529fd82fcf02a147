/*
 * Sends the newer tag-based note query with a list of tag ids, a base note id and a fetch size.
 * startGetServiceAsync calls the base first, then sets NewGetNotesByTagsResponse as the type and
 * enqueues a call from BackendService.newNotesService.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NotesService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class NewGetNotesByTagsService: GetServiceBase<NewGetNotesByTagsService.NewGetNotesByTagsParam, NewGetNotesByTagsResponse>() {
    data class NewGetNotesByTagsParam(
        val tagIds: List<Int>,
        val baseNoteId: Int,
        val fetchSize: Int
    )

    override fun startGetServiceAsync(param: NewGetNotesByTagsParam) {
        super.startGetServiceAsync(param)
        mClass = NewGetNotesByTagsResponse::class.java
        mCall = BackendService.newNotesService.getNotesByTags(param)
        mCall.enqueue(mCallback)
    }

}
