/*
 * Holds the detail record of one media item as Gson maps it from JSON, keyed by the constructor's
 * mediaId. Its media units become Menu objects, and each Menu holds a list of Chapter objects.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

class MediaDetailInfo (
    @SerializedName("MediaId") val mediaId: Long
) {

    @SerializedName("ExpireTimeMillis") var expireTimeMills: Long = 0
    @SerializedName("HasAuth") var hasAuth: Boolean = false
    @SerializedName("IsFree") var isFree: Boolean = false
    @SerializedName("MediaUrl") var url: String = ""
    @SerializedName("MediaTitle") var title: String = ""
    @SerializedName("MediaDescription") var description: String = ""
    @SerializedName("MediaOverview") var overView: String = ""
    @SerializedName("ProductId") var productId: String = ""
    /**
     * The JSON key MediaUnits fills this list of Menu objects.
     */
    @SerializedName("MediaUnits") var menuCollection: List<Menu> = arrayListOf()

    /**
     * 章節
     */
    class Menu {
        @SerializedName("Name") var name: String = ""
        // Stays at -1 when the JSON carries no Order.
        @SerializedName("Order") var ordinal: Int = -1
        @SerializedName("ChapterUnits") var chapterCollection: List<Chapter> = arrayListOf()
    }

    class Chapter {
        @SerializedName("IsFree") var isFree: Boolean = false
        /**
         * Taken from the JSON key StartTime.
         */
        @SerializedName("StartTime") var startSecond: Int = 0
        @SerializedName("Name") var name: String = ""
    }
}
