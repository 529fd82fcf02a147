/*
 * One note as Gson maps it from the "Notes" list of NewGetNotesByTagsResponse. Every field is
 * nullable, so a key missing from the JSON gives null for that field instead of a value.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NotesService

import com.google.gson.annotations.SerializedName

data class Note(
    /**
     * 作者名稱
     */
    @SerializedName("CoAuthorName")
    val coAuthorName: String?,
    /**
     * 文章建立時間
     */
    @SerializedName("CreateTime")
    val createTime: Long?,
    /**
     * 文章圖片
     */
    @SerializedName("Image")
    val image: String?,
    /**
     * 文章Id
     */
    @SerializedName("NoteId")
    val noteId: Int?,
    /**
     * 文章價錢
     */
    @SerializedName("Price")
    val price: Int?,
    /**
     * 文章標題
     */
    @SerializedName("Title")
    val title: String?,
    /**
     * 文章點閱率
     */
    @SerializedName("ViewCount")
    val viewCount: Int?
)
