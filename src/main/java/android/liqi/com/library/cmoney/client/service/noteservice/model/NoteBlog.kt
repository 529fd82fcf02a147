/*
 * Holds one note parsed by Gson, with each property filled from the JSON key named in its
 * annotation. viewCount is var, so callers can change it after parsing.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.model

import com.google.gson.annotations.SerializedName

data class NoteBlog(
    @SerializedName("NoteId")
    val id: Int,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Image")
    val imagePath: String,
    @SerializedName("CreateTime")
    val createdTime: Long,
    @SerializedName("ViewCount")
    var viewCount: Int = 0,
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("CoAuthorName")
    val coAuthor: String
)
