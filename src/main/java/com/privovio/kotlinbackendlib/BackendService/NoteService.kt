/*
 * Builds an unexecuted OkHttp GET for notes by tags on chipkapi.ashx. param.getParam follows the
 * action directly, so that string supplies the rest of the query.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.NoteService.GetNotesByTagsService
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class NoteService(val okHttpClient: OkHttpClient, val setting: BackendService.BackendServiceSetting) {

    fun getNotesByTags(param: GetNotesByTagsService.GetNotesByTagsParam): Call {
        val url = setting.serverUrl + "notes/ashx/chipkapi.ashx?action=GetNotesByTags&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }
}
