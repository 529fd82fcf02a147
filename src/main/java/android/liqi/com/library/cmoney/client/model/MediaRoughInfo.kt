/*
 * Keeps a media item's summary, read through Gson serialized names, where only the id is set at
 * construction and every other field is mutable with a default; getRatio maps the stored ratio
 * byte to a Ratio constant.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * 概括資料.
 */
class MediaRoughInfo(

    // 會展id
    @SerializedName("MediaId")
    val mediaId: Long
) {

    // 標題
    @SerializedName("MediaTitle")
    var mediaTitle: String = ""

    // 封面圖網址
    @SerializedName("PreviewImageUrl")
    var previewImgUrl: String = ""

    // 原價金額
    @SerializedName("OriginalPrice")
    var originalPrice: Double = 0.0

    // 目前金額
    @SerializedName("CurrentPrice")
    var currentPrice: Double = 0.0

    // 影片比例
    @SerializedName("VideoRatio")
    var videoRatioCode: Byte = 0

    // 上架時間
    @SerializedName("ReleaseTimeMills")
    var releaseTimeMills: Long = 0

    // 上架期限
    @SerializedName("ExpireTimeMillis")
    var expireTimeLimit: Long = 0

    // 購買數量
    @SerializedName("PurchaseCount")
    var purchaseCount: Int = 0

    // 是否有權限
    @SerializedName("HasAuth")
    var hasAuth: Boolean = false

    // 是否免費
    @SerializedName("IsFree")
    var isFree: Boolean = false

    /**
     * Compares videoRatioCode with each constant's code, so 1 gives W16_H9 and 2 gives W4_H3,
     * while any other value, including the default 0, falls to UNKNOWN.
     */
    fun getRatio(): Ratio =
        when (this.videoRatioCode) {
            Ratio.W16_H9.code -> Ratio.W16_H9
            Ratio.W4_H3.code -> Ratio.W4_H3
            else -> Ratio.UNKNOWN
        }

    enum class Ratio(val code: Byte) {
        /**
         * getRatio never matches UNKNOWN's code -99, so UNKNOWN is reached only through the
         * fallback branch.
         */
        W16_H9(0x01), W4_H3(0x02), UNKNOWN(-99);
    }
}
