/*
 * Builds the same GET for notes by tags as NoteService: param.getParam is appended right after the
 * chipkapi.ashx action, and the Call is returned unexecuted.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.NoteService.GetNotesByTagsService
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class NotesService(val okHttpClient: OkHttpClient, val setting: BackendService.BackendServiceSetting) {

    fun getNotesByTags(param: GetNotesByTagsService.GetNotesByTagsParam): Call {
        val url = setting.serverUrl + "notes/ashx/chipkapi.ashx?action=GetNotesByTags&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

}
