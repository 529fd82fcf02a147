/*
 * Builds an unexecuted OkHttp call that POSTs a JSON body asking NotesService/Notes/GetNotesByTags
 * for notes matching given tags.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.NewNotesService.request.NewGetNotesByTagsRequest
import com.privovio.kotlinbackendlib.OkHttpService.NotesService.NewGetNotesByTagsService
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class NewNotesService(val okHttpClient: OkHttpClient, val setting: BackendService.BackendServiceSetting) {

    fun getNotesByTags(param: NewGetNotesByTagsService.NewGetNotesByTagsParam): Call {
        val url = setting.serverUrl + "NotesService/Notes/GetNotesByTags"
        // Arguments are positional, so they must follow NewGetNotesByTagsRequest's constructor
        // order: app id, token and guid from setting, then tag ids, base note id and fetch size
        // from param.
        val request = NewGetNotesByTagsRequest(
            setting.appId.value,
            setting.authToken,
            setting.guid,
            param.tagIds,
            param.baseNoteId,
            param.fetchSize
        )
        val json = Tools.toJson(request)
        val httpRequest = Tools.httpPost(url, json)
        return okHttpClient.newCall(httpRequest)
    }
}
