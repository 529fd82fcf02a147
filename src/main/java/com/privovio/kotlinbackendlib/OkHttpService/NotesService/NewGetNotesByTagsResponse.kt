/*
 * Gson-mapped body of the newer tag query; notes is null when "Notes" is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NotesService

import com.google.gson.annotations.SerializedName

data class NewGetNotesByTagsResponse(
    @SerializedName("Notes")
    val notes: List<Note>?
)
