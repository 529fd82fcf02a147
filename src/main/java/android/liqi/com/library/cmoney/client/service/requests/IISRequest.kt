/*
 * Collects the shared constants of the IIS API: app identifiers, data-table numbers, endpoint
 * paths and action names. It also holds a DataInterface that gives each IIS request its default
 * headers and base URL. Request classes pick a Path for their path and an Action and DtNo for
 * their params, and read appId from the companion, as the dividend request does.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class IISRequest {
	@Suppress("unused")
	companion object {
		const val deviceType = 2
		/**
		 * Read from the shared manager once, when the companion is first initialised. A later
		 * change to the manager's appID is not seen here.
		 */
		val appId: Int = APIClientManager.sharedManager.appID
	}

	/**
	 * Each code is sent as the DtNo parameter of a data-table request, next to the GETDTNODATA
	 * action and path, to choose the table returned.
	 */
	enum class DtNo(val code: Long) {
		FUTURES(4238973),
		WARRANT(4172929),
		DAY_TRADE(4172920),
		DAY_K(4006490),
		WEEK_K(4006503),
		DIVIDEND(4363046),
		ETF_DIVIDEND(6624424),
		EMILY_QUALIFIED_LIST(4468091),
		YEARLY_DIVIDEND_INFO(4325692),
		ALL_CODE_NAME(2106530),
		CHIP_STATUS(3750389),
		DAY_TRADE_AVAILABLE(4238973),
		EPS_NEAR_YEAR(5450453),
		EPS_NEAR_10_YEAR(5450293),
		EPS_NEAR_5S(6151741),//最近(年)5季度
		;
	}

	/**
	 * Relative paths; each request returns one as its path, alongside basePath from the shared
	 * manager.
	 */
	enum class Path(val value: String) {
		LOGINCHECK("/MobileService/ashx/LoginCheck/LoginCheck.ashx"),
		MOBILECODE("/MobileService/ashx/MobileCode.ashx"),
		INSTANTTRADING("/MobileService/ashx/InstantTrading/InstantTrading.ashx"),
		GETDTNODATA("/MobileService/ashx/GetDtnoData.ashx"),
		GETCUSTOMGROUPANDLIST("/MobileService/ashx/CustomerGroup/CustomGroup.ashx"),
		IAP_CHECK("/MobileService/ashx/IAPCheck/IAPCheck.ashx"),
		StockNews("/MobileService/ashx/StockNews/StockNews.ashx"),
		MOBILE_PUSH("/MobileService/ashx/MobilePush.ashx"),
		MEDIA("/MobileService/ashx/Media/Media.ashx"),
		ACCESS_TOKEN("/MobileService/ashx/AccessToken.ashx"),
		ADD_NOTIFIED_ARRIVED_COUNT("/NotificationService/api/Notification/AddNotifiedArrivedCount"),
		ADD_NOTIFIED_CLICKED_COUNT("/NotificationService/api/Notification/AddNotifiedClickedCount"),
		GET_CHANNEL_INFO("/OceanService/api/GetChannel/GetChannelInfo"),
		INTERNATIONAL_TRADING("/MobileService/ashx/InstantTrading/InternationalTrading.ashx"),

		;
	}

	/**
	 * Each value is sent verbatim as the action parameter, so its exact spelling and mixed casing
	 * must be kept.
	 */
	enum class Action(val value: String) {
		GET_CUSTOM_GROUP_WITH_ORDER("getcustomgroupwithorder"),
		GETLOGINGUID("getloginguid"),
		FACEBOOKLOGIN("facebooklogin"),
		FORGETPASSWORD("forgetpassword"),
		REGISTERACCOUNT("registeraccount"),
		GET_MEDIA_INFO("getmediainfo"),
		ADD_ADVERTISING_ID("adddeviceidentification"),
		GET_ACCOUNT_INFO("getaccountinfo"),
		UPDATE_CUSOMT_GROUP_ORDER("updatecustomgrouporder"),
		CHANGE_NICKNAME("changenickname"),
		ANDROID_CHECK_RECEIPT("androidrecheckreceipt"),
		RECOVERY_PURCHASING("VerifyPurchaseHistory"),
		GETMEMBERPROFILE("getmemberprofile"),
		BIND_CELLPHONE("bindcellphone"),
		CHECK_CELLPHONE_BINDING_VERIFY_CODE("checkcellphonebindingverifycode"),
		GET_STOCK_PICTURE("getstockpicture"),
		GETAUTH("getauth"),
		IS_READY_PURCHASED("isreadypurchaseproduct"),
		CHANGE_USER_IMAGE("changeuserimage"),
		CREATEARTICLETOOCEAN("createarticletoocean"),
		GETCUSTOMGROUPANDLIST("getcustomgroupandlist"),
		UPDATECUSTOMLIST("updatecustomlist"),
		IS_INTRADAY("getisintraday"),
		GET_TARGETS_INSTANT_DATA("getnewtickinfo"),
		GETSTOCKINSTANTDATA("getstockinstantdata"),
		GET_INDEX_TICK_INFO("getindextickinfo"),
		GETDTNODATA("getdtnodata"),
		GETAFTERHOURSTIME("getafterhourstime"),
		SEARCHSTOCK("searchstock"),
		StockRssArticles("getstockrssarticleswithfiltertype"),
		AddRssArticleClickCount("addrssarticleclickcount"),
		STOCKARTICLES("GetStockArticleList"),
		GETREPLYARTICLELIST("GetReplyArticleList"),
		CREATEARTICLE("CreateArticle"),
		REPLYARTICLE("ReplyArticle"),
		LIKEARTICLE("LikeArticle"),
		GETASKSTOCKTRENDAMOUNT("GetAskStockTendencyAmount"),
		ISTODAYASKEDSTOCKTREND("IsTodayAskedStockTendency"),
		ASKFORSTOCKTREND("AddAskStockTendnecyLog"),
		GETLATESTARTICLES("getforumlatestarticles"),
		GET_STOCK_LATEST_ARTICLES("getstocklatestarticles"),
		GET_STOCK_POPULAR_ARTICLES("getstockpopulararticles"),
		GET_CHANNEL_LATEST_ARTICLES("getchannellatestarticles"),
		GET_CHANNEL_POPULAR_ARTICLES("getchannelpopulararticles"),
		GETHOTTESTARTICLES("getforumpopulararticles"),
		ADDING_CUSTOM_GROUP("addcustomgroup"),
		DELETE_CUSTOM_GROUP("deletecustomgroup"),
		UPDATE_CUSTOM_GROUP_NAME("updatecustomgroupname"),
		GET_ANDROID_TRANSACTION_ID("getandroidtransactionid"),
		GET_PRODUCT_INFO("GetProductInfo"),
		UPDATE_IF_NEED_PUSH("updateisneedpush"),
		GET_MEDIA_LIST("GetMediaList"),
		GET_MEDIA_DETAIL("GetMediaDetail"),
		GET_MEDIA_PLAY_URL("getmediaplayurl"),
		GET_MEDIA_LIST_BY_APP_ID("getmedialistbyappid"),
		GET_LIVE_VIDEO_LIST("getlivevideolistbyappid"),
		GET_PAID_MEDIA_LIST("getpaidmedialistofmemberbyappid"),
		GET_ACCESS_TOKEN("getaccesstoken"),
		LOGOUT("logout"),
		START_TRIAL_TIMING("starttrialtiming"),
		PAUSE_TRIAL_TIMING("pausetrialtiming"),
		GET_MEMBER_BONUS("getmemberbonus"),
		GET_INTERNATIONAL_TICKS("getinternationalticks"),
		GET_SINGLE_ARTICLE("getsinglearticle"),
		LOGIN_REWARD("loginreward"),
		;
	}

	/**
	 * The request classes shown override only path, params, body and deserializer. The defaults
	 * below supply the rest.
	 */
	interface DataInterface<D : Any> : BasicClient.DataInterface<D> {
		/**
		 * Every IIS request asks for JSON unless an implementer overrides this.
		 */
		override val baseHeaders: Map<String, String>? get() = mapOf("Accept" to "application/json")
		/**
		 * A getter, so each request reads the current base URL rather than one captured when it
		 * was created.
		 */
		override val basePath: String get() = APIClientManager.sharedManager.baseUrl
		/**
		 * No extra headers by default; override to add per-request ones.
		 */
		override val headers: Map<String, String>? get() = null
		/**
		 * Keeps BasicClient's default; override this to upload files as multipart parts.
		 */
		override fun multipartBody(): List<MultipartBody>? = super.multipartBody() //Upload file
	}
}
