/*
 * Gson maps a room-list response into Living, whose Rooms list holds Room entries that also act as
 * VideoInfo items.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a response missing Rooms or ResponseCode still gives an empty
 * list and a responseCode of 1.
 */
data class Living(
    @SerializedName("Rooms")
    var rooms: ArrayList<Room> = arrayListOf(),
    @SerializedName("ResponseCode")
    var responseCode: Int = 1
) {
    /**
     * Only id lacks a default; hasViewed has no SerializedName, so Gson matches it only by the key
     * hasViewed.
     */
    data class Room(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("Title")
        override var title: String = "",
        @SerializedName("Subtitle")
        override var subTitle: String = "",
        @SerializedName("CreateTime")
        override var createTime: Long = 0,
        @SerializedName("ViewCount")
        override var viewCount: Int = 0,
        @SerializedName("Url")
        var url: String = "",
        @SerializedName("ThumbnailUrl")
        override var thumbnailUtil: String = "",
        @SerializedName("Duration")
        var duration: String = "",
        @SerializedName("Description")
        var description: String = "",
        @SerializedName("RoomStatus")
        var roomStatus: Int = 0,
        @SerializedName("Host")
        var host: String = "",
        @SerializedName("StartTime")
        var startTime: Long = 0,
        @SerializedName("EndTime")
        var endTime: Long = 0,
        @SerializedName("ImageName")
        var imageName: String = "",
        override var hasViewed: Boolean = false
    ) : VideoInfo
}
