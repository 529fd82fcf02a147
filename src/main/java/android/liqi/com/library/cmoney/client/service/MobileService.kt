/*
 * Gives the app one object through which every backend call is made: each public method builds a
 * request object from its arguments, hands it to the shared Client with get, post or upload, and
 * returns an Observable of Result. Failures therefore reach callers as Result.Failure values
 * carrying a FuelError, not as exceptions thrown here. Most methods are one request deep. A few
 * combine requests: the stock-trend info zips two responses into one value, asking for a trend
 * re-reads that info on success, and the day K chart first fetches a date. Many streams pass
 * through share(), so subscribers that attach together reuse one upstream subscription. The only
 * state is the companion's cached instance and the lazily read client, and the private constructor
 * forces all access through getInstance().
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.AccountInfo
import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.AskStockTrend
import android.liqi.com.library.cmoney.client.model.BindingCellPhoneResult
import android.liqi.com.library.cmoney.client.model.Blog
import android.liqi.com.library.cmoney.client.model.ChangeNicknameResult
import android.liqi.com.library.cmoney.client.model.ChangeUserImageResult
import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.cmoney.client.model.EmilyQualifiedItem
import android.liqi.com.library.cmoney.client.model.KChartData
import android.liqi.com.library.cmoney.client.model.LiveVideo
import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.model.MediaByAppId
import android.liqi.com.library.cmoney.client.model.MediaDetailInfo
import android.liqi.com.library.cmoney.client.model.MediaInfo
import android.liqi.com.library.cmoney.client.model.MediaRoughInfo
import android.liqi.com.library.cmoney.client.model.MonitorTarget
import android.liqi.com.library.cmoney.client.model.News
import android.liqi.com.library.cmoney.client.model.PaidMedia
import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.model.ReadyPurchasedResponse
import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.model.TargetsInstantData
import android.liqi.com.library.cmoney.client.model.TopFive
import android.liqi.com.library.cmoney.client.model.YearlyDividendInfo
import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.ClassifyDescription
import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.model.api.InternationalTickResult
import android.liqi.com.library.cmoney.client.model.api.KLineData
import android.liqi.com.library.cmoney.client.model.api.NetBuySell
import android.liqi.com.library.cmoney.client.model.api.ShareholdingRatioSummary
import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.AccountInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.AddingCustomGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.AskForStockTrendRequest
import android.liqi.com.library.cmoney.client.service.requests.BindingCellPhoneRequest
import android.liqi.com.library.cmoney.client.service.requests.ChangeUserImageRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckAndroidReceiptRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckBindingCellphoneVerifyCodeRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckIsReadyPurchasedRequest
import android.liqi.com.library.cmoney.client.service.requests.Data6388894Request
import android.liqi.com.library.cmoney.client.service.requests.DeleteCustomGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.DividendDataRequest
import android.liqi.com.library.cmoney.client.service.requests.ETFDividendDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAccessTokenRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAfterHoursRequest
import android.liqi.com.library.cmoney.client.service.requests.GetArticleInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAskStockTrendAmountRequest
import android.liqi.com.library.cmoney.client.service.requests.GetBlogsByTagRequest
import android.liqi.com.library.cmoney.client.service.requests.GetChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetClassifyDescriptionsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetCustomGroupWithOrderRequest
import android.liqi.com.library.cmoney.client.service.requests.GetCustomTargetsGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo2106530Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo3029257Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo3750389Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4029982Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4030055Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4160819Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4172860Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4238973Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4305797Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo519261Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5212852Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5334393Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5450293Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5450453Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5456625Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5457255Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5707733Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5788900Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5788969Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5826558Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5829139Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6151741Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6274632Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6344353Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6386207Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6386271Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6389661Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6389998Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6823529Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6887074Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo7190600Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo7199121Request
import android.liqi.com.library.cmoney.client.service.requests.GetEmilyQualifiedListRequest
import android.liqi.com.library.cmoney.client.service.requests.GetHistoricalKLineDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetInternationalChartRequest
import android.liqi.com.library.cmoney.client.service.requests.GetInternationalTickRequest
import android.liqi.com.library.cmoney.client.service.requests.GetKChartDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetLiveVideoByAppIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaDetailInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaListByAppIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaPlayUrlRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaRoughInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMemberBonusRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorTargetRequest
import android.liqi.com.library.cmoney.client.service.requests.GetNetBuyNetSellRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPaidMediaRequest
import android.liqi.com.library.cmoney.client.service.requests.GetProductInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetReplyArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetShareHoldingRatioRequest
import android.liqi.com.library.cmoney.client.service.requests.GetSimpleTicksRequest
import android.liqi.com.library.cmoney.client.service.requests.GetSingleArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetStockDetailRequest
import android.liqi.com.library.cmoney.client.service.requests.GetStockNewsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetTargetsInstantDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetTransactionIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetYearlyDividendInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.IsIntradayRequest
import android.liqi.com.library.cmoney.client.service.requests.IsTodayAskedStockTrendRequest
import android.liqi.com.library.cmoney.client.service.requests.LikeArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRewardRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRewardResponse
import android.liqi.com.library.cmoney.client.service.requests.ModifyNicknameRequest
import android.liqi.com.library.cmoney.client.service.requests.PollingMarketIndexInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.PostArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.RecoveryPurchasingRequest
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.cmoney.client.service.requests.SearchStockRequest
import android.liqi.com.library.cmoney.client.service.requests.StockPictureRequest
import android.liqi.com.library.cmoney.client.service.requests.StockShortInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.SuggestionRequest
import android.liqi.com.library.cmoney.client.service.requests.TopFiveRequest
import android.liqi.com.library.cmoney.client.service.requests.TrialPauseTimingRequest
import android.liqi.com.library.cmoney.client.service.requests.TrialStartTimingRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomGroupNameRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomGroupOrderRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomTargetGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdatePushPermissionRequest
import android.liqi.com.library.cmoney.client.service.requests.ViewStockNewsRequest
import android.liqi.com.library.cmoney.client.service.requests.dtno.GetDtNo6842953Request
import android.liqi.com.library.cmoney.client.service.requests.dtno.GetDtNo8826893Request
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.EnumHelper

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TreeMap

/**
 * Process-wide singleton that registers itself with SharedManager so that a shared clear() can
 * drop it. After clear(), the next getInstance() builds a fresh instance and registers it again.
 */
class MobileService private constructor() : SharedManager.SharedProtocol {
    /**
     * Holds the cached singleton reference and the chart-type enum used by getKChartData.
     */
    companion object {

        /**
         * Null until the first getInstance() call, and null again after clear(); getInstance() is
         * the only place that fills it.
         */
        private var private_instance: MobileService? = null
        /**
         * Creates the instance only when the cached reference is null, so repeated calls return
         * the same object until clear() runs.
         */
        fun getInstance(): MobileService {
            if (private_instance == null) {
                private_instance = MobileService()
                // Registration happens only on the call that creates the object, so each new
                // instance is added exactly once, right after it is stored.
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }

        /**
         * Selects the path in getKChartData: DAY needs a date lookup before the chart request,
         * while WEEK sends the chart request directly.
         */
        enum class KChartType {
            DAY,
            WEEK
        }
    }

    /**
     * The shared Client is read on the first request, not at construction.
     */
    private val client: Client by lazy {
        Client.instance
    }

    /**
     * 取得使用者名稱
     */
    fun getAccountInfo(): Observable<Result<AccountInfo, FuelError>> {
        // Takes no arguments and sends the request with client.get; the returned stream is not
        // shared.
        val request = AccountInfoRequest()
        return client.get(request)
    }

    /**
     * 綁定手機
     * @param countryCode 國碼
     * @param phoneNumber 手機號碼
     * @return 會傳回綁定手機獲得的訊息
     */
    fun bindCellPhone(countryCode: String, phoneNumber: String): Observable<Result<BindingCellPhoneResult, FuelError>> {
        // The country code and phone number are forwarded unchanged and in that order; this method
        // does no validation of either string.
        val request =
            BindingCellPhoneRequest(countryCode, phoneNumber)
        return client.post(request)
    }

    /**
     * 驗證手機號碼
     * @param countryCode 國碼
     * @param phoneNumber 手機號碼
     * @param verifyCode 驗證碼
     * @return 回傳驗證結果
     */
    fun checkBindingCellPhoneVerifyCode(
        countryCode: String, phoneNumber: String, verifyCode: String
    ): Observable<Result<Boolean, FuelError>> {
        // Takes the same country code and number as bindCellPhone plus the verify code, and
        // forwards all three unchanged; the Boolean comes from the request's own parsing.
        val request =
            CheckBindingCellphoneVerifyCodeRequest(countryCode, phoneNumber, verifyCode)
        return client.post(request)
    }

    /**
     * 取得分點資料
     * @param stockID 股票代號
     * @return 回傳資訊
     */
    fun getTopFiveData(
        stockID: String, statusCode: Int, guid: String, authToken: String
    ): Observable<Result<TopFive, FuelError>> {
        // statusCode, guid and authToken are passed through as given, so the caller must supply
        // the credentials on every call.
        val request =
            TopFiveRequest(stockID, statusCode, guid, authToken)
        return client.post(request)
    }

    /**
        期貨股名稱
     */
    fun getStockFuturesSet(): Observable<Result<HashSet<String>, FuelError>> {
        // The three set getters differ only in the IISRequest.DtNo value they pass. The result is
        // a HashSet, so duplicate names collapse and no order is kept.
        val request =
            StockShortInfoRequest(
                IISRequest.DtNo.FUTURES
            )
        return client.post(request)
    }

    /**
     * 權證股名稱
     */
    fun getStockWarrantSet(): Observable<Result<HashSet<String>, FuelError>> {
        // Same request class as getStockFuturesSet, built with the WARRANT selector instead.
        val request =
            StockShortInfoRequest(
                IISRequest.DtNo.WARRANT
            )
        return client.post(request)
    }

    /**
     * 當沖股名稱
     */
    fun getStockDayTradeSet(): Observable<Result<HashSet<String>, FuelError>> {
        // Same request class again, built with the DAY_TRADE selector.
        val request =
            StockShortInfoRequest(
                IISRequest.DtNo.DAY_TRADE
            )
        return client.post(request)
    }

    /**
     * 回報意見
     */
    fun sendSuggestion(content: String, appVersion: String, guid: String, authToken: String): Observable<Result<ResponseCodeData, FuelError>> {
        val request =
            SuggestionRequest(content, appVersion, guid, authToken)
        // share() makes subscribers that attach before the stream ends reuse one upstream
        // subscription instead of each starting its own. Once every subscriber has gone, the next
        // one to subscribe starts over.
        return client.post(request).share()
    }

    /**
     * 取得發言文章
     */
    fun getArticles(
        scope: GetArticleRequest.Scope,
        fetchCount: Int,
        guid: String,
        authToken: String
    ): Observable<Result<ArrayList<Article>, FuelError>> {
        // The scope chooses which article set is requested and fetchCount is forwarded as given;
        // the list comes back shared.
        val request =
            GetArticleRequest(scope, fetchCount, guid, authToken)
        return client.post(request).share()
    }

    /**
     * 取得單一文章
     */
    fun getSingleArticle(articleID: Int, guid: String, authToken: String): Observable<Result<Article, FuelError>> {
        // Uses client.get, unlike most article calls, which post. The stream is not shared, so
        // each subscriber subscribes to the Client's Observable separately.
        return client.get(
            GetSingleArticleRequest(
                articleID,
                guid,
                authToken
            )
        )
    }

    /**
     * 以股票代號取得文章
     */
    fun getArticlesFromStockIds(
        stockIds: List<String>,
        sortType: GetArticleInfoRequest.ArticleSortType,
        filterType: GetArticleInfoRequest.ArticleFilterType,
        fetchCount: Int,
        isIncludeLimitedAskArticle: Boolean = false
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> {
        // The Stocks variant carries the ids together with both the filter type and the sort type.
        // isIncludeLimitedAskArticle is false when omitted.
        return client.post(
            GetArticleInfoRequest(
                GetArticleInfoRequest.GetFrom.Stocks(
                    stockIds,
                    filterType,
                    sortType
                ), fetchCount, isIncludeLimitedAskArticle
            )
        )
    }

    /**
     * 以頻道 id 取得文章
     */
    fun getArticlesFromChannels(
        channelIds: List<Long>,
        sortType: GetArticleInfoRequest.ArticleSortType,
        fetchCount: Int,
        isIncludeLimitedAskArticle: Boolean = false
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> {
        // The Channels variant carries only the ids and the sort type, so this method offers no
        // filter type.
        return client.post(
            GetArticleInfoRequest(
                GetArticleInfoRequest.GetFrom.Channels(
                    channelIds,
                    sortType
                ), fetchCount, isIncludeLimitedAskArticle
            )
        )
    }

    /**
     * 回復文章
     */
    fun replyArticle(stockID: String, articleID: Int, content: String, guid: String, authToken: String, imagePath: String? = null): Observable<Result<Boolean, FuelError>> {
        // The article being replied to goes into the Reply scope. The optional image path and the
        // stock id are set on a fresh Config through apply.
        val request = PostArticleRequest(
            PostArticleRequest.Scope.Reply(
                articleID
            ), content, PostArticleRequest.Config().apply {
                this.localImagePath = imagePath
                this.stockId = stockID
            })

        // multipartBody() decides the route: a non-null body is sent with client.upload, otherwise
        // client.post is used, and only the post branch is shared. Either way the map below drops
        // the payload, turning a Success into true while a Failure keeps its FuelError.
        return if (request.multipartBody() != null) {
            client.upload(request)
        } else {
            client.post(request).share()
        }.map { result ->
            when (result) {
                is Result.Success -> Result.of<Boolean, FuelError> { true }
                is Result.Failure -> Result.error(result.error)
            }
        }
    }

    /**
     * 喜歡文章
     */
    fun likeArticle(articleID: Int, guid: String, authToken: String): Observable<Result<Boolean, FuelError>> {
        // The article id and both credentials pass through unchanged; the Boolean is whatever the
        // request parses from the reply.
        val request =
            LikeArticleRequest(
                articleID,
                guid,
                authToken
            )
        return client.post(request).share()
    }

    /**
     * 回復文章的回復
     */
    fun getReplyArticles(articleID: Int, guid: String, authToken: String): Observable<Result<ArrayList<Article>, FuelError>> {
        // The parent article id is the only selector; the replies come back as a shared list.
        val request =
            GetReplyArticleRequest(
                articleID,
                guid,
                authToken
            )
        return client.post(request).share()
    }

    /**
     * 發表文章
     */
    fun createArticle(stockID: String, content: String, guid: String, authToken: String, imagePath: String? = null): Observable<Result<Boolean, FuelError>> {
        // Same flow as replyArticle but with a Create scope, so no article id is involved; the
        // image path and stock id go into a new Config.
        val request = PostArticleRequest(
            PostArticleRequest.Scope.Create(), content, PostArticleRequest.Config()
                .apply {
                    this.localImagePath = imagePath
                    this.stockId = stockID
                }
        )
        // As in replyArticle, a non-null multipart body routes to upload, and the map reduces any
        // success to true.
        return if (request.multipartBody() != null) {
            client.upload(request)
        } else {
            client.post(request).share()
        }.map { result ->
            when (result) {
                is Result.Success -> Result.of<Boolean, FuelError> { true }
                is Result.Failure -> Result.error(result.error)
            }
        }
    }

    /**
     * 發表文章
     */
    fun createArticle(content: String, config: PostArticleRequest.Config): Observable<Result<PostArticleResponse, FuelError>> {
        // Takes a Config the caller has already built, and keeps the typed PostArticleResponse
        // instead of reducing it to a Boolean.
        val request = PostArticleRequest(
            PostArticleRequest.Scope.Create(),
            content,
            config
        )
        // Both branches are shared here, unlike the other createArticle overload, where only the
        // post branch is.
        return if (request.multipartBody() != null) {
            client.upload(request).share()
        } else {
            client.post(request).share()
        }
    }

    /**
     * 取得詢問台股的資訊
     */
    fun getAskStockTrendInfo(stockID: String, guid: String, authToken: String): Observable<Result<AskStockTrend, FuelError>> {
        // Both requests are built from the same stock id and credentials, one for the amount and
        // one for whether the user already asked today.
        val amount = GetAskStockTrendAmountRequest(
            stockID,
            guid,
            authToken
        )
        val canAsk = IsTodayAskedStockTrendRequest(stockID, guid, authToken)
        // zip pairs the emissions of the two streams in order, so a combined value appears only
        // after both responses have arrived; the zipped stream ends when either source completes.
        return Observables.zip(client.post(amount), client.post(canAsk))
            .map { (amountResult, askedResult) ->
                when {
                    // The amount failure is checked first, so when both requests fail only the
                    // amount's error reaches the caller.
                    amountResult is Result.Failure -> Result.error(amountResult.error)
                    askedResult is Result.Failure -> Result.error(askedResult.error)
                    else -> Result.of<AskStockTrend, FuelError> {
                        // canAsk inverts the asked-today flag. For example, amount 3 with asked
                        // true gives askAmount 3 and canAsk false. Both get() calls run only after
                        // both failures were ruled out above.
                        AskStockTrend(
                            askAmount = amountResult.get(),
                            canAsk = !askedResult.get(),
                            stockId = "0",
                            isFree = false
                        )
                    }
                }
            }.share()
    }

    /**
     * 可否儲值
     */
    fun checkISReadyPurchased(): Observable<Result<ReadyPurchasedResponse, FuelError>> {
        // Posts a request without parameters and returns the parsed readiness response unshared.
        return client.post(CheckIsReadyPurchasedRequest())
    }

    /**
     * 取得交易 Id
     */
    fun getTransactionId(): Observable<Result<String, FuelError>> {
        // Posts a request without arguments and yields the id string as the request parses it.
        return client.post(GetTransactionIdRequest())
    }

    /**
     * 取得商品資訊
     */
    fun getProductsInfo(productType: ProductInfo.CmoneyProductType): Observable<Result<List<ProductInfo>, FuelError>> {
        // The product type is the only value sent; the list is returned exactly as parsed.
        return client.post(GetProductInfoRequest(productType))
    }

    /**
     * Android 驗證收據
     */
    fun sendAndroidReceipt(receipt: String): Observable<Result<Boolean, FuelError>> {
        // The receipt string is posted unchanged, and the Boolean is whatever the request parses
        // from the reply.
        return client.post(CheckAndroidReceiptRequest(receipt))
    }

    /**
     * 恢復訂戶財富貓
     */
    fun recoveryPurchasing(purchasingHistory: String?): Observable<Result<RecoveryPurchasingResult, FuelError>> {
        // purchasingHistory may be null and is handed to the request as is, so the request class
        // decides how a missing history is sent.
        return client.post(
            RecoveryPurchasingRequest(
                purchasingHistory
            )
        )
    }

    /**
     * This is a getter, not a stored value, so each read builds a new AskStockTrend with a zero
     * amount and canAsk false. askForStockTrend uses it when the ask request fails.
     */
    private val askForStockTrendFallback: AskStockTrend
        get() {
            return AskStockTrend(askAmount = 0, canAsk = false, stockId = "0", isFree = false)
        }

    /**
     * Sends the ask request first. Only on success does it call getAskStockTrendInfo, so the
     * pair's value reflects the state read after asking. The whole chain is shared.
     */
    fun askForStockTrend(
        stockID: String, guid: String, authToken: String
    ): Observable<Result<Pair<Boolean, AskStockTrend>, FuelError>> {
        return client.post(
            AskForStockTrendRequest(
                stockID,
                guid,
                authToken
            )
        ).flatMap { response ->
            when (response) {
                is Result.Success -> {
                    // A successful follow-up read is paired with true. If that read fails, its
                    // FuelError is passed on as a Failure.
                    return@flatMap getAskStockTrendInfo(stockID, guid, authToken).map { info ->
                        when (info) {
                            is Result.Success -> Result.of<Pair<Boolean, AskStockTrend>, FuelError> {
                                Pair(true, info.value)
                            }
                            is Result.Failure -> Result.error(info.error)
                        }
                    }
                }

                is Result.Failure -> {
                // The ask error is dropped here: a failed ask still emits a Success holding false
                // and the fallback, so callers must check the Boolean, not only the Result type.
                Observable.just(
                    Result.of<Pair<Boolean, AskStockTrend>, FuelError> {
                        Pair(false, askForStockTrendFallback)
                    }
                )
            }
            }
        }.share()
    }

    /**
     * 群組相關
     */
    fun getCustomGroupList(guid: String, authToken: String): Observable<Result<ArrayList<CustomTargets>, FuelError>> {
        // guid and authToken are the only inputs; the group list comes back shared.
        val request = GetCustomTargetsGroupRequest(
            guid,
            authToken
        )
        return client.post(request).share()
    }

    /**
     * Sends with client.get and has no credential parameters, unlike getCustomGroupList, which
     * takes them explicitly.
     */
    fun getCustomGroupListWithOrder(): Observable<Result<ArrayList<CustomTargets>, FuelError>> {
        return client.get(
            GetCustomGroupWithOrderRequest()
        )
    }

    /**
     * The given CustomTargets group goes into the request as is, alongside the credentials.
     */
    fun upDateCustomGroupList(
        guid: String, authToken: String, customTargets: CustomTargets
    ): Observable<Result<Boolean, FuelError>> {
        val request = UpdateCustomTargetGroupRequest(guid, authToken, customTargets)
        return client.post(request).share()
    }

    /**
     * Only the name is sent, and the reply is parsed into a CustomTargets.
     */
    fun addingCustomGroup(name: String): Observable<Result<CustomTargets, FuelError>> {
        return client.post(
            AddingCustomGroupRequest(name)
        )
    }

    /**
     * Groups are addressed by docNo, both here and in updateCustomGroupName.
     */
    fun deleteCustomGroup(docNo: Int): Observable<Result<Boolean, FuelError>> {
        return client.post(
            DeleteCustomGroupRequest(
                docNo
            )
        )
    }

    /**
     * Renames the group identified by docNo to docName; both values pass through unchanged.
     */
    fun updateCustomGroupName(docNo: Int, docName: String): Observable<Result<Boolean, FuelError>> {
        return client.post(
            UpdateCustomGroupNameRequest(
                docNo,
                docName
            )
        )
    }

    /**
     * Takes the complete group list rather than a single move, and posts it in one request.
     */
    fun updateCustomGroupOrder(customGroup: ArrayList<CustomTargets>): Observable<Result<Boolean, FuelError>> {
        return client.post(UpdateCustomGroupOrderRequest(customGroup))
    }

    /**
     * 搜尋股票
     */
    fun searchStockRequest(queryKey: String): Observable<Result<List<SearchResultItem>, FuelError>> {
        // The query text is forwarded unchanged, including an empty string; the results are
        // shared.
        val request = SearchStockRequest(
            queryKey
        )
        return client.post(request).share()
    }

    /**
     * 取得股票即時數據
     */
    fun getTargetInstantData(
        guid: String, authToken: String, targetsInstantData: TargetsInstantData
    ): Observable<Result<TargetsInstantData, FuelError>> {
        // The caller's TargetsInstantData goes into the request together with the credentials, and
        // a TargetsInstantData comes back.
        val request = GetTargetsInstantDataRequest(guid, authToken, targetsInstantData)
        // observeOn moves delivery onto RxJava's computation scheduler, so subscribers that touch
        // views must switch threads themselves. share() comes after observeOn, so every shared
        // subscriber receives results on that scheduler.
        return client.post(request)
            .observeOn(Schedulers.computation())
            .share()
    }

    /**
     * 取得股票股息資料
     */
    fun getDividendData(guid: String?, authToken: String?): Observable<Result<HashMap<String, DividendData>, FuelError>> {
        // Both credentials are nullable and passed on unchanged, so the request class decides what
        // a null means.
        return client.post(
            DividendDataRequest(
                guid,
                authToken
            )
        )
    }

    /**
     * Gives the same map shape as getDividendData, keyed by string, but the request takes no
     * credentials.
     */
    fun getETFDividendData(): Observable<Result<HashMap<String, DividendData>, FuelError>> {
        return client.post(
            ETFDividendDataRequest()
        )
    }

    /**
     * 財訊直播相關
     */
    fun fetchLiveVideoList(fetchCount: Int, skipCount: Int): Observable<Result<List<LiveVideo>, FuelError>> {
        // fetchCount comes before skipCount here, the reverse of getPaidMediaList and
        // getMediaListByAppId, so check the argument order when moving between them.
        return client.get(
            GetLiveVideoByAppIdRequest(
                fetchCount,
                skipCount
            )
        )
    }

    /**
     * 媒體相關
     */
    fun getMediaPlayUrl(id: Long, appId: Int = IISRequest.appId): Observable<Result<String, FuelError>> {
        // appId defaults to IISRequest.appId, which is read on each call that omits it.
        return client.get(
            GetMediaPlayUrlRequest(
                id,
                appId
            )
        )
    }

    /**
     * Looks up a single item by id with client.get; the stream is not shared.
     */
    fun getMediaInfo(id: Long): Observable<Result<MediaInfo, FuelError>> {
        return client.get(
            GetMediaInfoRequest(
                id
            )
        )
    }

    /**
     * A day chart takes two chained requests, while a week chart takes one; both paths return a
     * shared stream.
     */
    fun getKChartData(
        stockID: String, kChartType: KChartType, guid: String, authToken: String
    ): Observable<Result<ArrayList<KChartData>, FuelError>> {
        // Each branch of this when returns, and it covers both enum values, so any new KChartType
        // value also needs a branch here.
        when (kChartType) {
            KChartType.DAY -> {
                // The day chart needs a date, so the after-hours request is sent first and its
                // Date becomes the date string for the DayK parameters.
                val request = GetAfterHoursRequest(guid, authToken)
                return client.post(request)
                    .flatMap { response ->
                        when (response) {
                            is Result.Success -> {
                                // The pattern yyyyMMdd puts the four year digits, two month digits
                                // and two day digits together with no separators.
                                val date = response.value.formatString("yyyyMMdd")
                                client.post(
                                    GetKChartDataRequest(
                                        GetKChartDataRequest.KChartDataParams.DayK(
                                            date,
                                            stockID
                                        ), guid, authToken
                                    )
                                )
                            }
                            is Result.Failure -> {
                                // A failed date lookup ends the chain with that same FuelError,
                                // and no chart request is sent.
                                Observable.just(
                                    Result.error(
                                        response.error
                                    )
                                )
                            }
                        }
                    }.share()
            }

            KChartType.WEEK -> {
                // The week chart needs only the stock id, so a single request is posted.
                return client.post(
                    GetKChartDataRequest(
                        GetKChartDataRequest.KChartDataParams.WeekK(stockID), guid, authToken
                    )
                ).share()
            }

        }
    }

    /**
     * 取得代號
     */
    fun getSymbolStockDetail(
        stockDetail: SymbolStockDetail, guid: String?, authToken: String?
    ): Observable<Result<SymbolStockDetail, FuelError>> {
        // The SymbolStockDetail passed in goes into the request and a SymbolStockDetail is
        // returned; the nullable credentials pass through.
        return client.post(
            GetStockDetailRequest(
                stockDetail,
                guid,
                authToken
            )
        )
    }

    /**
     * 取得分類相關文章
     */
    fun getBlogsByTags(
        tags: List<Long>, fetchSize: Int? = null, fetchDay: Int? = null, startFromNoteID: Long? = null
    ): Observable<Result<ArrayList<Blog>, FuelError>> {
        // The argument order differs from the signature: startFromNoteID is passed second, before
        // fetchSize and fetchDay. Optional values the caller omits reach the request as null.
        val request = GetBlogsByTagRequest(
            tags,
            startFromNoteID,
            fetchSize,
            fetchDay
        )
        return client.post(request).share()
    }

    /**
     * 取得認證名單
     */
    fun getEmilyQualifiedList(guid: String?, authToken: String?): Observable<Result<HashMap<String, EmilyQualifiedItem>, FuelError>> {
        // Sent with get and shared; the result is a map keyed by string.
        return client.get(
            GetEmilyQualifiedListRequest(
                guid,
                authToken
            )
        ).share()
    }

    /**
     * 相關股票新聞
     */
    fun getStockNews(
        stockID: String,
        stockName: String,
        fetchSize: Int,
        beforeDays: Int,
        baseArticleID: Int,
        guid: String,
        authToken: String
    ): Observable<Result<ArrayList<News>, FuelError>> {
        // The tag joins the id and the name into one string. For example, id 1234 and name ABC
        // give 1_1234|ABC,2,4_0.
        val tag = "1_$stockID|$stockName,2,4_0"
        // Date() is taken when this method runs, not when the stream is subscribed. The filter
        // type is always OR.
        val request = GetStockNewsRequest(
            stockID,
            fetchSize,
            tag,
            Date(),
            beforeDays,
            baseArticleID,
            GetStockNewsRequest.FilterType.OR,
            guid,
            authToken
        )
        return client.post(request).share()
    }

    fun viewStockNews(newsID: Int, guid: String, authToken: String): Observable<Result<Boolean, FuelError>> {
        // The news id and the credentials pass through unchanged, and the Boolean result is
        // shared.
        val request = ViewStockNewsRequest(
            newsID,
            guid,
            authToken
        )
        return client.post(request).share()
    }

    /**
     * 股票年度歷史股利資訊
     */
    fun getYearlyDividendInfos(
        stockID: String,
        guid: String?,
        authToken: String?
    ): Observable<Result<ArrayList<YearlyDividendInfo>, FuelError>> {
        // Sent with get and shared; the nullable credentials are forwarded unchanged.
        return client.get(
            GetYearlyDividendInfoRequest(
                stockID,
                guid,
                authToken
            )
        ).share()
    }

    fun getHistoricalKLineData(
        stockID: String, range: EnumHelper.KLineTimeRange, guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, KLineData>, FuelError>> {
        // The TreeMap keeps its entries sorted by their string keys, so iteration follows key
        // order. range is passed to the request unchanged.
        return client.get(
            GetHistoricalKLineDataRequest(
                stockID,
                range,
                guid,
                authToken
            )
        ).share()
    }

    fun getMarketIndexInfo(
        data: HashMap<String, MarketIndexInfo>
    ): Observable<Result<HashMap<String, MarketIndexInfo>, FuelError>> {
        // The caller's map goes into the request and a map of the same type comes back; this
        // stream is not shared.
        return client.post(
            PollingMarketIndexInfoRequest(data)
        )
    }

    /**
     * 取得大戶籌碼
     */
    fun getShareHoldingRatio(
        stockID: String, guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, ShareholdingRatioSummary>, FuelError>> {
        // Returned as a TreeMap ordered by key, like getHistoricalKLineData; the nullable
        // credentials pass through.
        return client.get(
            GetShareHoldingRatioRequest(
                stockID,
                guid,
                authToken
            )
        ).share()
    }

    /**
     * 取得三大法人
     */
    fun getNetBuySell(
        stockID: String, guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, NetBuySell>, FuelError>> {
        // Same shape as getShareHoldingRatio: sent with get, returns a TreeMap ordered by key, and
        // is shared.
        return client.get(
            GetNetBuyNetSellRequest(
                stockID,
                guid,
                authToken
            )
        ).share()
    }

    /**
     * 取得推薦股的選股理由
     */
    fun getClassifyDescriptions(
        guid: String?, authToken: String?
    ): Observable<Result<HashMap<String, ClassifyDescription>, FuelError>> {
        // Takes no stock id and fetches the whole description map, keyed by string, as a shared
        // stream.
        return client.get(
            GetClassifyDescriptionsRequest(
                guid,
                authToken
            )
        ).share()
    }

    /**
     * 更新推播權限
     */
    fun updatePushPermission(isNeedPush: Boolean): Observable<Result<Boolean, FuelError>> {
        // The flag is sent as given; true and false go through the same request.
        return client.post(
            UpdatePushPermissionRequest(
                isNeedPush
            )
        )
    }

    /**
     * 取得圖書館 item
     */
    fun getMediaRoughInfo(): Observable<Result<List<MediaRoughInfo>, FuelError>> {
        // Takes no arguments; the list is fetched with get and is not shared.
        return client.get(
            GetMediaRoughInfoRequest()
        )
    }

    fun getMediaDetailInfo(mediaId: Long): Observable<Result<MediaDetailInfo, FuelError>> {
        // Fetches one item by mediaId with get.
        return client.get(
            GetMediaDetailInfoRequest(
                mediaId
            )
        )
    }

    fun getPaidMediaList(skipCount: Int, fetchCount: Int): Observable<Result<List<PaidMedia>, FuelError>> {
        // skipCount comes before fetchCount here.
        return client.get(
            GetPaidMediaRequest(
                skipCount,
                fetchCount
            )
        )
    }

    fun getMediaListByAppId(
        skipCount: Int,
        fetchCount: Int,
        chargeType: EnumHelper.ChargeType,
        appId: Int = IISRequest.appId
    ): Observable<Result<List<MediaByAppId>, FuelError>> {
        // The paging counts come first, then the charge type and appId, which defaults to
        // IISRequest.appId as in getMediaPlayUrl.
        return client.get(
            GetMediaListByAppIdRequest(
                skipCount,
                fetchCount,
                chargeType,
                appId
            )
        )
    }

    /**
     * 取得最具賣空股票、產業資訊
     */
    fun getDtNo2106530Set(): Observable<Result<ArrayList<DtNoObject.Data2106530>, FuelError>> {
        // Takes no arguments and posts a request built with no parameters.
        val request =
            GetDtNo2106530Request()
        return client.post(request)
    }

    /**
     * 取得最具賣空產業資訊
     */
    fun getDtNo3750389Set(): Observable<Result<ArrayList<DtNoObject.Data3750389>, FuelError>> {
        // Same shape as getDtNo2106530Set: posts a request built with no parameters.
        val request =
            GetDtNo3750389Request()
        return client.post(request)
    }

    /**
     * 即時個股行情交易資訊
     */
    fun getSimpleTicks(
        commonKeys: ArrayList<String>,
        statusCodes: ArrayList<String>
    ): Observable<Result<SimpleTicksResult, FuelError>> {
        // Both lists go into the request unchanged, and the whole reply is one SimpleTicksResult
        // rather than a list.
        val request =
            GetSimpleTicksRequest(commonKeys, statusCodes)
        return client.post(request)
    }

    /**
     * 取得市場指數歷史 K 線
     */
    fun getDtNo4238973Set(): Observable<Result<ArrayList<DtNoObject.Data4238973>, FuelError>> {
        // Posts a request built with no parameters.
        val request =
            GetDtNo4238973Request()
        return client.post(request)
    }

    /**
     * 法說會資訊
     */
    fun getDtNo4160819(code: String): Observable<Result<ArrayList<DtNoObject.Data4160819>, FuelError>> {
        // The code is the only parameter. This and the following code-based getters send with
        // client.get and are not shared.
        val request =
            GetDtNo4160819Request(code)
        return client.get(request)
    }

    /**
     * 即時交易資訊
     */
    fun getDtNo4029982(code: String): Observable<Result<ArrayList<DtNoObject.Data4029982>, FuelError>> {
        // Same pattern: the code goes into the request and is sent with get.
        val request =
            GetDtNo4029982Request(code)
        return client.get(request)
    }

    /**
     * 最新法人買賣
     */
    fun getDtNo4030055(code: String): Observable<Result<ArrayList<DtNoObject.Data4030055>, FuelError>> {
        // Same pattern, with the code as the only input.
        val request =
            GetDtNo4030055Request(code)
        return client.get(request)
    }

    /**
     * 公司月營收
     */
    fun getDtNo4172860(code: String): Observable<Result<ArrayList<DtNoObject.Data4172860>, FuelError>> {
        // Same pattern, with the code as the only input.
        val request =
            GetDtNo4172860Request(code)
        return client.get(request)
    }


    /** 發url和參數查詢AccessToken*/
    fun getAccessToken(): Observable<Result<String, FuelError>> {
        // Takes no parameters; the token string is whatever the request parses from the reply.
        val request =
            GetAccessTokenRequest()
        return client.get(request)
    }

    /** 修改暱稱*/
    fun changeNickname(
        nickname: String, guid: String, authToken: String
    ): Observable<Result<ChangeNicknameResult, FuelError>> {
        // Sent with client.get rather than post, with the nickname and the credentials as given.
        val request =
            ModifyNicknameRequest(nickname, guid, authToken)
        return client.get(request)
    }

    /** 修改圖片*/
    fun changeUserImage(
        filePath: String, guid: String, authToken: String
    ): Observable<Result<ChangeUserImageResult, FuelError>> {
        // The local file path goes into the UpLoadFile variant, which is sent with client.upload.
        val request =
            ChangeUserImageRequest.UpLoadFile(filePath, guid, authToken)
        return client.upload(request)
    }

    /** 使用FB圖片*/
    fun changeUserImageWithFbImage(guid: String, authToken: String): Observable<Result<ChangeUserImageResult, FuelError>> {
        // The other ChangeUserImageRequest variant carries only the credentials and is sent with
        // get, so no file is uploaded.
        val request =
            ChangeUserImageRequest.UseFbImage(guid, authToken)
        return client.get(request)
    }

    /**
     * 判斷有使用權限的 client 是否在盤中
     */
    fun getIsInstraday(): Observable<Result<Boolean, FuelError>> {
        // Takes no parameters; the Boolean is parsed by the request.
        val request =
            IsIntradayRequest()
        return client.get(request)
    }

    /**
     * 取得股票圖片網址
     */
    fun getStockPicture(stockId: String, pictureType: StockPictureRequest.PictureType): Observable<Result<String, FuelError>> {
        // The picture type selects which image URL string is returned for the stock.
        return client.get(
            StockPictureRequest(stockId, pictureType)
        )
    }

    /**
     * 使用者資料查詢（是否投顧用戶、是否老手用戶、是否新手用戶）
     */
    fun getDtNo5450453(guid: String, authToken: String): Observable<Result<ArrayList<DtNoObject.Data5450453>, FuelError>> {
        // The credentials here must be non-null, unlike the nullable ones in the dividend and
        // chart calls.
        val request =
            GetDtNo5450453Request(guid, authToken)
        return client.get(request)
    }

    /**
     * 依會員資訊取得投顧客服人員
     */
    fun getDtNo5450293(
        stockID: String, guid: String, authToken: String
    ): Observable<Result<ArrayList<DtNoObject.Data5450293>, FuelError>> {
        // The stock id and the credentials are forwarded in that order.
        val request =
            GetDtNo5450293Request(stockID, guid, authToken)
        return client.get(request)
    }

    /**
     * 取得股票已上線之報表日期
     */
    fun getDtNo5456625(code: String): Observable<Result<ArrayList<DtNoObject.Data5456625>, FuelError>> {
        // The single code parameter is sent with get.
        val request =
            GetDtNo5456625Request(code)
        return client.get(request)
    }

    /**
     * 依投顧客服人員編號社群資訊
     * 查詢客服人員投顧資訊
     * 取得投顧課程團隊
     */
    fun getDtNo6151741(): Observable<Result<ArrayList<DtNoObject.Data6151741>, FuelError>> {
        // Sends a request built with no parameters.
        val request = GetDtNo6151741Request()
        return client.get(request)
    }

    /**
     * 股票課程課綱資訊
     */
    fun getDtNo6274632():Observable<Result<ArrayList<DtNoObject.Data6274632>, FuelError>>{
        // Sends a request built with no parameters.
        val request = GetDtNo6274632Request()
        return client.get(request)
    }


    /**
     * 取得投顧線上講座-期間議價日期
     */
    fun getDtNo6388894(
        stockID: String, chartType: Data6388894Request.ChartType
    ): Observable<Result<List<DtNoObject.Data6388894>, FuelError>> {
        // The request class here is Data6388894Request, without the GetDtNo prefix, and it is
        // posted. The result is a List, not an ArrayList.
        val request =
            Data6388894Request(stockID, chartType)
        return client.post(request)
    }

    /**
     * 可分帳群組
     */
    fun getDtNo6823529(): Observable<Result<ArrayList<DtNoObject.Data6823529>, FuelError>> {
        // Sends a request built with no parameters.
        val request =
            GetDtNo6823529Request()
        return client.get(request)
    }

    /**
     * 取得看盤小聊家數
     */
    fun getDtNo6404622():Observable<Result<ArrayList<MonitorTarget>, FuelError>>{
        // GetMonitorTargetRequest is built here with one argument, while the three methods below
        // pass a second argument of 2.
        val request = GetMonitorTargetRequest(
            6404622
        )
        return client.get(request)
    }

    /**
     * 看盤小聊影片網址
     */
    fun getDtNo6414415():Observable<Result<ArrayList<MonitorTarget>, FuelError>>{
        // Same request class, built with this number and a second argument of 2.
        val request = GetMonitorTargetRequest(
            6414415,2
        )
        return client.get(request)
    }

    /**
     * 看盤小聊影片簡述
     */
    fun getDtNo6414395():Observable<Result<ArrayList<MonitorTarget>, FuelError>>{
        // Same request class, built with this number and a second argument of 2.
        val request = GetMonitorTargetRequest(
            6414395,2
        )
        return client.get(request)
    }

    /**
     * 看盤小聊影片標題
     */
    fun getDtNo6414408():Observable<Result<ArrayList<MonitorTarget>, FuelError>>{
        // Same request class, built with this number and a second argument of 2.
        val request = GetMonitorTargetRequest(
            6414408,2
        )
        return client.get(request)
    }

    /**
     * 取得大盤-國內指數
     */
    fun getDtNo3029257(
        indexCode:String = "TWA00",
        dataDays:Int = 2,
        dateOrder:DateOrder = DateOrder.DESC
    ): Observable<Result<ArrayList<DtNoObject.Data3029257>, FuelError>> {
        // All three parameters have defaults, so a call with no arguments uses indexCode TWA00,
        // two data days and descending date order.
        val request =
            GetDtNo3029257Request(indexCode,dataDays,dateOrder)
        return client.get(request)
    }

    /**
     * 取得大盤-熱門類股
     */
    fun getDtNo5707733(
        indexCode:String = "TWA00",
        dataDays:Int = 2,
        dateOrder:DateOrder = DateOrder.DESC
    ): Observable<Result<ArrayList<DtNoObject.Data5707733>, FuelError>>{
        // Uses the same defaults and argument order as getDtNo3029257.
        val request =
            GetDtNo5707733Request(indexCode,dataDays,dateOrder)
        return client.get(request)
    }

    /**
     * 投顧相頻道詳細資料(服務項目清單 所需欄位對應of服務項目清單:
     * PackageID,01,PackageName,02,GroupTypeID,03,ChargeType,05,ChargeMethod,06,Price,07,Duration,08,
     * ChannelID,11,ChannelName,12,ChannelTag,13,ChannelSeries,14,Details,16,Achievements,40,Currency,68,Cycle,67
     * 一類投顧：limitID=12
     *)
     */
    fun getChannelInfo(
        channelId:Long,
        builder: GetChannelInfoRequest.NeedInfoBuilder = GetChannelInfoRequest.NeedInfoBuilder().needALL()
    ):Observable<Result<ChannelInfo, FuelError>>{
        // The default builder is a new NeedInfoBuilder with needALL() applied. Kotlin evaluates it
        // on each call that omits it, so those calls never share one builder.
        val request =
         GetChannelInfoRequest(channelId,builder)
        return client.post(request)
    }

    /**
     * 法人預期相關資訊
     */
    fun getDtNo5334393(
        code: String
    ): Observable<Result<ArrayList<DtNoObject.Data5334393>, FuelError>> {
        // The code goes into the request unchanged and is sent with get.
        val request =
            GetDtNo5334393Request(code)
        return client.get(request)
    }

    /**
     * 花心踢館資訊
     */
    fun getDtNo5457255(
        code: String
    ): Observable<Result<ArrayList<DtNoObject.Data5457255>, FuelError>> {
        // The code goes into the request unchanged and is sent with get.
        val request =
            GetDtNo5457255Request(code)
        return client.get(request)
    }

    /**
     * 花旦主題式資訊-熱門投類股資訊
     * 所需欄位對應
     * GetDtNo5788969Request
     * @01 商品代碼
     * @02 商品名稱
     * @13 成交
     * @48 近日趨勢
     * @63 漲跌百分比
     * @65 漲跌
     */
    fun getDtNo5788969(
        code:String
    ):Observable<Result<ArrayList<DtNoObject.Data5788969>, FuelError>>{
        // The code goes into the request unchanged and is sent with get.
        val request = GetDtNo5788969Request(code)
        return client.get(request)
    }

    /**
     * 當沖警示属性
     */
    fun getDtNo4305797(
        code:String
    ): Observable<Result<ArrayList<DtNoObject.Data4305797>, FuelError>> {
        // The code goes into the request unchanged and is sent with get.
        val request =
            GetDtNo4305797Request(code)
        return client.get(request)
    }

    /**
     * 券商進出彙總
     */
    fun getDtNo6344353(
        code:String
    ):Observable<Result<ArrayList<DtNoObject.Data6344353>,FuelError>>{
        // The code goes into the request unchanged and is sent with get.
        val request = GetDtNo6344353Request(code)
        return client.get(request)
    }

    /**
     * 熱門漲跌展望類股資訊
     */
    fun getDtNo5788900():Observable<Result<ArrayList<DtNoObject.Data5788900>,FuelError>>{
        // Sends a request built with no parameters.
        val request = GetDtNo5788900Request()
        return client.get(request)
    }

    /**
     * 國際指數 - 2
     */
    fun getDtNo7190600(assignID:String):Observable<Result<ArrayList<DtNoObject.MarketIndexData>,FuelError>>{
        // This and the next method both take an assignID and parse into MarketIndexData; only the
        // request class differs.
        return client.get(GetDtNo7190600Request(assignID))
    }

    /**
     * 國際指數 - 3
     */
    fun getDtNo7199121(assignID:String):Observable<Result<ArrayList<DtNoObject.MarketIndexData>,FuelError>>{
        // Same shape as getDtNo7190600, with its own request class.
        return client.get(GetDtNo7199121Request(assignID))
    }

    /**
     * 國際指數 - 配合 DTNO 7190600  7199121 , 目前用再指數清單內
     */
    fun getDtNo6389998(assignID:String):Observable<Result<ArrayList<DtNoObject.Data6389998>, FuelError>>{
        // The assignID is forwarded unchanged and the request is sent with get.
        return client.get(GetDtNo6389998Request(assignID))
    }

    /**
     * 國際指數 - 顯示圖表
     */
    fun getDtNo6386271(assignID:String):Observable<Result<ArrayList<DtNoObject.Data6386271>, FuelError>>{
        // The assignID is forwarded unchanged and the request is sent with get.
        return client.get(GetDtNo6386271Request(assignID))
    }

    /**
     * 國際指數 - 指數清單
     */
    fun getDtNo6389661(assignID:String,fetchCount:Int):Observable<Result<ArrayList<DtNoObject.Data6389661>,FuelError>>{
        // fetchCount is passed after assignID.
        return client.get(GetDtNo6389661Request(assignID, fetchCount))
    }

    /**
     * 國際指數- 涵蓋功能，指數簡介
     */
    fun getDtNo6386207(assignID:String):Observable<Result<ArrayList<DtNoObject.Data6386207>, FuelError>>{
        // The assignID is forwarded unchanged and the request is sent with get.
        return client.get(GetDtNo6386207Request(assignID))
    }
    /**
     * 國際指數-依分群，資料日期
     */
    fun getDtNo5212852(assignID:String):Observable<Result<ArrayList<DtNoObject.Data5212852>, FuelError>>{
        // The assignID is forwarded unchanged and the request is sent with get.
        return client.get(GetDtNo5212852Request(assignID))
    }

    /**
     * 設定使用者試用狀態為開始設定
     * 點擊智能選股，點擊關閉彈跳視窗後 呈現
     */
    fun trialStartTiming():Observable<Result<Int,FuelError>>{
       // Posts without parameters; the result is an Int, while the pause call yields a Boolean.
       return client.post(TrialStartTimingRequest())
    }

    /**
     * 設定使用者試用狀態為暫停設定
     * 狀態為 - 正在設定 ， 點擊背景關閉彈出視窗後 呈現
     */
    fun trialPauseTiming():Observable<Result<Boolean,FuelError>>{
        // Posts without parameters and returns the parsed Boolean unshared.
        return client.post(TrialPauseTimingRequest())
    }

    /**
     * 取得點數
     */
    fun getMemberBonusRequest():Observable<Result<Int,FuelError>>{
        // Sent with get; the points arrive as an Int.
        return client.get(GetMemberBonusRequest())
    }

    /**
     * 國際指數 - tick
     */
    fun getInternationalTickRequest(
        commonKey:String,
        statusCode:String
    ):Observable<Result<InternationalTickResult,FuelError>>{
        // commonKey and statusCode are single strings here, unlike getSimpleTicks, which takes
        // lists.
        return client.post(GetInternationalTickRequest(commonKey,statusCode))
    }

    /**
     * 國際指數-繪圖用API-用來繪製報價頁面上的走勢圖功能，提供歷史時K 資料，可藉由此API 取得成交明細
     */
    fun getInternationalChartRequest(
        commKey:String,
        chartType:EnumHelper.KLineTimeRange
    ):Observable<Result<ApiResult<ArrayList<DtNoObject.InternationalChart>>,FuelError>>{
        // The result is wrapped in ApiResult, unlike the plain lists of the earlier DtNo getters.
        // chartType reuses the K-line range enum.
        return client.post(GetInternationalChartRequest(commKey,chartType))
    }

    /**
     * 個股基本資表查詢服務-可產銷存資料
     */
    fun getDtNo519261Request(
        commKey:String
    ):Observable<Result<ApiResult<ArrayList<DtNoObject.Data519261>>,FuelError>>{
        // Posts the key alone; the rows come back inside an ApiResult wrapper.
        return client.post(GetDtNo519261Request(commKey))
    }

    /**
     * 個股基本資料表查詢服務-ETF歷史配息資訊查詢
     */
    fun getDtNo5829139Request(
        commKey:String,
        length:Int
    ):Observable<Result<ApiResult<ArrayList<DtNoObject.Data5829139>>,FuelError>>{
        // length is required here, while getDtNo5826558Request gives it a default.
        return client.post(GetDtNo5829139Request(commKey,length))
    }

    /**
     * 個股基本資料表查詢服務-原物料歷史資料查詢
     */
    fun getDtNo5826558Request(
        commKey:String,
         length:Int = 750
    ):Observable<Result<ApiResult<ArrayList<DtNoObject.Data5826558>>,FuelError>>{
        // length defaults to 750 when omitted.
        return client.post(GetDtNo5826558Request(commKey,length))
    }

    /**
     * 查詢國際類股排行結果
     */
    fun getDtNo6887074Request(
        commKey:String
    ):Observable<Result<ApiResult<ArrayList<DtNoObject.Data6887074>>,FuelError>>{
        // Posts the key alone, and the ranking rows come back inside ApiResult.
        return client.post(GetDtNo6887074Request(commKey))
    }

    /**
     * 查詢國際類股代號英文名稱表集合
     */
    fun getDtNo6842953Request():Observable<Result<ApiResult<ArrayList<DtNoObject.Data6842953>>,FuelError>>{
        // Posts a request built with no parameters; the result is wrapped in ApiResult.
        return client.post(GetDtNo6842953Request())
    }

    /**
     * 個股最新國家集保結構資料查詢
     */
    fun getDtNo8826893Request():Observable<Result<ApiResult<ArrayList<DtNoObject.Data8826893>>,FuelError>>{
        // Posts a request built with no parameters; the result is wrapped in ApiResult.
        return client.post(GetDtNo8826893Request())
    }

    /**
     * 紅利減發
     */
    fun loginReward():Observable<Result<LoginRewardResponse,FuelError>>{
        // Posts without parameters and returns the parsed LoginRewardResponse unshared.
        return client.post(LoginRewardRequest())
    }

    override fun clear() {
        // Only the cached reference is dropped. A caller still holding the old object keeps using
        // it, along with whatever client it has already read.
        private_instance = null
    }


}
