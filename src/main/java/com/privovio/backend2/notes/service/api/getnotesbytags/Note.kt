package com.privovio.backend2.notes.service.api.getnotesbytags

import com.google.gson.annotations.SerializedName

/**
 * One written post (note). createTime is epoch seconds.
 */
data class Note(
    @SerializedName("NoteId")
    val noteId: Long?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Image")
    val image: String?,
    @SerializedName("CreateTime")
    val createTime: Long?,
    @SerializedName("ViewCount")
    val viewCount: Int?,
    @SerializedName("CoAuthorName")
    val coAuthorName: String?
)
