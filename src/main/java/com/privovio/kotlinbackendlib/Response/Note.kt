/*
 * Data class for one note read from JSON by Gson; each SerializedName gives the exact,
 * case-sensitive key, and a key that is left out keeps its default.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

data class Note(
    @SerializedName("CoAuthorName")
    val coAuthorName: String = "",
    @SerializedName("CreateTime")
    val createTime: Long = 0,
    @SerializedName("CurrentTime")
    val currentTime: Int = 0,
    @SerializedName("Image")
    val image: String = "",
    @SerializedName("NoteId")
    val noteId: Int = 0,
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ViewCount")
    val viewCount: Int = 0
)
