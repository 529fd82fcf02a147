package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * 會展資訊.
 */
data class MediaInfo(

    // 創建時間(字串)
    @SerializedName("CreateTime")
    val createTime: String = "",

    // 會展內文
    @SerializedName("Description")
    val description: String = "",

    // 播放連結
    @SerializedName("DownloadFileUrl")
    val downloadFileUrl: String = "",

    // 結束時間(秒)
    @SerializedName("EndTime")
    val endTimeSec: Long = 0L,

    // 是否有權限
    @SerializedName("HasAuth")
    val hasAuth: Boolean = false,

    // 會展id
    @SerializedName("Id")
    val id: Long = 0L,

    // 會展概覽
    @SerializedName("MediaOverview")
    val mediaOverView: String = "",

    // 會展類別
    @SerializedName("MediaType")
    val mediaTypeCode: Int = 0,

    // 線上觀看人數
    @SerializedName("OnlineCount")
    val onlineCount: Int = 0,

    // 原價
    @SerializedName("OriginalPrice")
    val originalPrice: Double = 0.0,

    // 圖片連結
    @SerializedName("PreviewImageUrl")
    val previewImageUrl: String = "",

    // 售價
    @SerializedName("Price")
    val price: Double = 0.0,

    // 購買數量
    @SerializedName("PurchaseCount")
    val purchaseCount: Int = 0,

    // 聊天室id
    @SerializedName("RoomId")
    val roomId: Int = 0,

    // 開始時間(秒)
    @SerializedName("StartTime")
    val startTimeSec: Long = 0L,

    // 會展抬頭
    @SerializedName("Title")
    val title: String = ""
) {
    // 類別代碼 3 為直播
    val isLive: Boolean
        get() = this.mediaTypeCode == 3
}
