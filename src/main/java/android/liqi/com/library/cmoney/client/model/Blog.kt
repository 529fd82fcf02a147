/*
 * Holds one blog note as Gson maps it from JSON keys such as NoteId and CreateTime, and turns its
 * second-based timestamps into Date values.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Blog(
    @SerializedName("NoteId")
    val id: Int,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Image")
    val imagePath: String,
    @SerializedName("CreateTime")
    val createdTimeSeconds: Long,
    @SerializedName("ViewCount")
    var viewCount: Int = 0,
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("CoAuthorName")
    val coAuthor: String,
    @SerializedName("CurrentTime")
    val currentTimeSeconds: Long
) {
    /**
     * Date takes milliseconds, so the seconds are multiplied by 1000; for example, 1500 seconds
     * becomes 1,500,000 ms.
     */
    val created: Date
        get() = Date(createdTimeSeconds * 1000)

    val currentDate: Date
        get() = Date(currentTimeSeconds * 1000)
}
