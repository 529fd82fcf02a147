/*
 * Holds the shared setup for Ocean service requests. Any request that implements DataInterface
 * gets the Ocean base path, JSON Content-Type and Accept headers, and no extra headers unless it
 * overrides them. Path holds the endpoint paths that are added after that base, and appId is
 * shared by the request bodies.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class OceanRequest {
    companion object {
        /**
         * This is read once, when the companion is first used, so a later change to the manager's
         * appID is not seen here.
         */
        val appId = APIClientManager.sharedManager.appID
    }

    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * This is a getter, so each access uses the manager's current base URL rather than one
         * captured earlier.
         */
        override val basePath
            get() = APIClientManager.sharedManager.baseUrl + "/OceanService"
        override val headers: Map<String, String>?
            get() = null
        override val baseHeaders: Map<String, String>
            get() = mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
            )
    }

    /**
     * Values with %d are templates that need a club id filled in through String.format; the other
     * values hold no placeholder.
     */
    enum class Path(val value: String) {
        IMPEACH_ARTICLE("/api/SetArticle/ImpeachArticle"),
        LAST_ARTICLE("/api/GetArticleList/GetStockLatestArticleList"),
        POPULAR_ARTICLE("/api/GetArticleList/GetStockPopularArticleList"),
        CHANNEL_INFO("/api/GetChannel/GetChannelInfo"),
        CHANNEL_MANAGER("/api/GetClub/GetMangerList"),
        HAS_JOINED_CLUB("/api/GetClub/CheckHasJoinedClub"),
        JOIN_CLUB("/api/SetClub/JoinClub"),
        DELETE_ARTICLE("/api/SetArticle/DeleteArticle"),
        GetChannelLatestArticle("/api/Article/GetChannelLatestArticle"),
        ReadAnnouncements("/api/club/%d/readannouncements"),
        CreateOrUpdateAnnouncement("/api/club/%d/createorupdateannouncement"),
        RemoveAnnouncement("/api/club/%d/removeannouncement"),
    }
}
