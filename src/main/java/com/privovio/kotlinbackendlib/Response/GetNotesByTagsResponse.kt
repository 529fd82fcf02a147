/*
 * Wraps the notes list read from the "Notes" key, empty when absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

data class GetNotesByTagsResponse(@SerializedName("Notes") val notes: ArrayList<Note> = ArrayList())
