/*
 * Wraps the Ocean channel, article and announcement endpoints. Each method builds a request object
 * and hands it to the shared Client's post, which returns an Observable of a Result holding either
 * the parsed value or a FuelError. Instances come from getInstance, which caches one service and
 * registers it with SharedManager. clear drops the cached reference, so the next getInstance call
 * builds and registers a fresh service. The client is looked up only on first use.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.ChannelManagerRequest
import android.liqi.com.library.cmoney.client.service.requests.ClubAnnouncements
import android.liqi.com.library.cmoney.client.service.requests.DeleteArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetOceanChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.HasJoinedClubRequest
import android.liqi.com.library.cmoney.client.service.requests.ImpeachArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.JoinClubRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanChannelLatestArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanCreateOrUpdateAnnouncementsRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanReadAnnouncementsRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanRemoveAnnouncementsRequest
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

/**
 * Implements SharedManager.SharedProtocol so the shared manager can call clear on it along with
 * its other registered instances.
 */
class OceanService : SharedManager.SharedProtocol {

    companion object {
        /**
         * Holds the cached service. It is null before the first getInstance call and again after
         * clear.
         */
        private var privateInstance: OceanService? = null
        fun getInstance(): OceanService =
            privateInstance ?: OceanService().also { instance ->
                privateInstance = instance
                // Registration happens only in the branch that builds a new instance, so a cached
                // instance is added to sharedInstances just once.
                SharedManager.instance.sharedInstances.add(instance)
            }
    }

    /**
     * Resolved on the first request, so constructing the service alone does not touch
     * Client.instance.
     */
    private val client: Client by lazy {
        Client.instance
    }

    /**
     * 舉報文章
     *
     * @param id 文章 id
     * @param reason 舉報原因
     */
    fun impeachArticle(id: Long, reason: String): Observable<Result<Boolean, FuelError>> =
        client.post(ImpeachArticleRequest(id, reason))

    /**
     * 刪除文章
     */
    fun deleteArticle(
        articleID: Int,
        guid: String,
        authToken: String
    ): Observable<Result<Boolean, FuelError>> =
        client.post(DeleteArticleRequest(articleID, guid, authToken))

    /**
     * 拉取貼文
     */
    fun fetchArticle(
        stockIdList: List<String>,
        scope: OceanArticleRequest.Scope,
        config: OceanArticleRequest.Config
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> =
        client.post(OceanArticleRequest(stockIdList, scope, config))

    /**
     * 取得頻道資訊
     */
    fun getChannelInfo(
        channelId: Long,
        needInfoBuilder: GetChannelInfoRequest.NeedInfoBuilder
    ): Observable<Result<ChannelInfo, FuelError>> =
        client.post(GetOceanChannelInfoRequest(channelId, needInfoBuilder))

    /**
     * 取得頻道管理資訊
     */
    fun getChannelManager(
        channelId: Long,
        needInfoBuilder: ChannelManagerRequest.NeedInfoBuilder
    ): Observable<Result<ChannelManager, FuelError>> =
        client.post(ChannelManagerRequest(channelId, needInfoBuilder))

    /**
     * 確認是否加入頻道
     */
    fun checkHasJoinedClub(
        channelId: Long,
        relation: HasJoinedClubRequest.Relation? = HasJoinedClubRequest.Relation.ALL
    ): Observable<Result<Boolean, FuelError>> =
        client.post(HasJoinedClubRequest(channelId, relation))

    /**
     * 申請加入頻道.
     *
     * @param channelId Ocean 頻道 ID
     * @param message （加入原因）
     * @return POST 操作確認結果
     */
    fun joinClub(
        channelId: Long,
        message: String? = null
    ): Observable<Result<JoinClubRequest.MemberPosition, FuelError>> =
        client.post(JoinClubRequest(channelId, message))

    /**
     * Ocean 取得最新文章
     *
     * @param channelIdList 取得最新文章的頻道 ID List
     * @return POST 回傳結果
     */
    fun getChannelLatestArticle(
        guid: String,
        authToken: String,
        channelIdList: List<Long>,
        baseArticleId: Long,
        fetchCount: Int,
        needInfo: OceanChannelLatestArticleRequest.NeedInfo
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> =
        client.post(
            OceanChannelLatestArticleRequest(
                guid,
                authToken,
                channelIdList,
                baseArticleId,
                fetchCount,
                needInfo
            )
        )

    /**
     * Posts an OceanReadAnnouncementsRequest for one channel using the caller's guid and auth
     * token. The Observable emits the channel's announcement list or the error.
     */
    fun readAnnouncements(
        guid: String,
        authToken: String,
        channelId: Long
    ): Observable<Result<ArrayList<ClubAnnouncements>, FuelError>> =
        client.post(
            OceanReadAnnouncementsRequest(
                guid,
                authToken,
                channelId
            )
        )

    /**
     * Posts an OceanCreateOrUpdateAnnouncementsRequest that pairs the channel with the given
     * article id. The Boolean comes from how that request parses the response.
     */
    fun createAnnouncements(
        guid: String,
        authToken: String,
        channelId: Long,
        articleId: Int
    ): Observable<Result<Boolean, FuelError>> =
        client.post(
            OceanCreateOrUpdateAnnouncementsRequest(
                guid,
                authToken,
                channelId,
                articleId
            )
        )

    /**
     * Posts an OceanRemoveAnnouncementsRequest for the channel and article id, with the same
     * credentials and result shape as createAnnouncements.
     */
    fun removeAnnouncements(
        guid: String,
        authToken: String,
        channelId: Long,
        articleId: Int
    ): Observable<Result<Boolean, FuelError>> =
        client.post(
            OceanRemoveAnnouncementsRequest(
                guid,
                authToken,
                channelId,
                articleId
            )
        )


    /**
     * Resets only the cached reference. This method does not remove the service from
     * sharedInstances, and a caller still holding it can keep using it, while later getInstance
     * calls get a new object.
     */
    override fun clear() {
        privateInstance = null
    }

}
