/*
 * Builds HTTP requests for the backend's mobile endpoints and returns each one as an OkHttp Call;
 * nothing here sends anything. Every method follows the same path. It joins setting's server base
 * with an endpoint path and a query, or fills a form map. It turns that into a Request through
 * Tools.httpGet or Tools.httpPost, then wraps it with the shared okHttpClient. Session data comes
 * from setting: GET calls append setting.getParam, POST calls merge setting.postParam, and a few
 * login calls add guid and authToken by hand. The dtno helpers all end in getDtno, each with its
 * own table number and a semicolon-separated paramStr.
 */
package com.privovio.kotlinbackendlib.BackendService

import android.text.TextUtils

import com.privovio.kotlinbackendlib.Enum.NotificationType
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.AddAAIDService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.AddInterestedInArticleInfoService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.ChangeNickNameService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.ChangeUserImageService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.CheckAuthService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.CreateArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.DislikeArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.FbLoginService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.FollowChannelService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetAppAuthService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetArticleTipsService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetAttentionChannelService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetChannelInfoService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetChannelsLatestArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetChannelsPopularArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetFansChannelService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetFollowedChannelArticlesService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetForumLatestArticlesService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetForumNewNotificationCountService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetForumNotificationService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetForumPopularArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetForumUnreadCountService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetLastestQuestionArticlesService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetMastersService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetMediaPlayUrlService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetPaidMediaListService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetPopularQuestionArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetPopularStocksService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetSingleArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetStockArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetStockLatestArticlesService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetStockPictureService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetStockPopularArticlesService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GiveArticleTipService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.LeaveChannelService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.LoginService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.RegisterService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.ReplyArticleService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.RetweetArticleWithTagsService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.SaveCustomGroupService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.SavePushNotificationService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.SetNotifyTokenService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.UpdateChannelDescriptionService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.UpdateCustomGroupNameService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.UpdateCustomGroupOrderService
import com.privovio.kotlinbackendlib.Tools
import com.privovio.kotlinbackendlib.Variable.AppConst
import com.example.kotlinbackendlib.OkHttpService.GetDtNOLevelService

import java.io.IOException
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds no state beyond the two constructor values. Methods can be called in any order, and each
 * call returns a new Call. Setting values are read when a method runs, so a Call built before
 * setting changes keeps the old session data.
 */
class MobileService(val okHttpClient: OkHttpClient,
                    val setting: BackendService.BackendServiceSetting){


    /**
     * get App's config
     */
    fun getConfig(version: String): Call{
        // Only this method uses setting.configServerUrl instead of serverUrl. String.format fills
        // %s, %d and %s in that order, so appId.value must be an integer type or format throws.
        // For example, version "2.1" gives ...version=2.1&appId=<id>&device=<PLATFORM>.
        val url = String.format(setting.configServerUrl + "MobileService/ashx/SystemCheck.ashx?action=GetConfig&version=%s&appId=%d&device=%s", version, setting.appId.value, AppConst.PLATFORM)
        // Tools.httpGet turns the finished URL into the Request; this method applies no URL
        // encoding of its own to version.
        val request = Tools.httpGet(url)
        // newCall only prepares the call. The request goes out when the caller runs execute() or
        // enqueue(), and a Call can run only once.
        return okHttpClient.newCall(request)
    }


    /**
     * check auth
     */
    fun checkAuth(userInfo: CheckAuthService.CheckAuthParam): Call{
        // Takes guid and authToken from the argument, not from setting, so it can check a pair
        // that setting does not hold; appId still comes from setting.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=CheckAuthLife&guid=" + userInfo.guid +
                "&authtoken=" + userInfo.authToken + "&appId=" + setting.appId.value
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * register
     */
    fun register(param: RegisterService.RegisterParam): Call{
        // The password is hashed with Tools.Md5 before it goes into the query, so the plain
        // password is not in this URL. login hashes the same way, so both send the same form of a
        // given password.
        val passwordMd5 = Tools.Md5(param.password)
        // Sends no appId, unlike login. Values are joined as given, so account must not contain
        // characters that break a query string, such as & or #.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=RegisterAccount&account=" + param.account +
                "&password=" + passwordMd5 +
                "&device=" + AppConst.PLATFORM

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * login
     */
    fun login(param: LoginService.LoginParam): Call{
        // Same hashing step as register.
        val passwordMd5 = Tools.Md5(param.password)
        // The push token and isNeedPush travel with this login request. isNeedPush is sent as its
        // string form; for example, true becomes "true".
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=GetLoginGuid&account=" + param.account +
                    "&password=" + passwordMd5 +
                    "&token=" + param.pushToken +
                    "&appId=" + setting.appId.value +
                    "&device=" + AppConst.PLATFORM +
                    "&isNeedPush=" + param.isNeedPush
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)

    }


    /**
     * Fb login
     */
    fun fbLogin(param: FbLoginService.FbLoginParam): Call{
        // Same parameters as login, except the Facebook access token replaces the account and
        // hashed password; nothing is hashed here.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=FacebookLogin" +
                "&fbaccesstoken=" + param.accessToken +
                "&token=" + param.pushToken +
                "&device=" + AppConst.PLATFORM +
                "&appId=" + setting.appId.value +
                "&isNeedPush=" + param.isNeedPush

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * start trial time count
     */
    fun  startTrialTimeCount(): Call{
        // Builds Guid and AuthToken from setting by hand instead of appending setting.getParam.
        // The keys are capitalized here and lowercase in logout, and each is sent exactly as
        // written.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?Action=starttrialtiming" +
                "&AppId=" + setting.appId.value +
                "&Guid=" + setting.guid +
                "&AuthToken=" + setting.authToken

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * pause trial time count
     */
    fun pauseTrialTime(): Call{
        // Same shape as startTrialTimeCount; only the Action value differs, so a change to the key
        // names must be made in both.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?Action=pausetrialtiming" +
                "&AppId=" + setting.appId.value +
                "&Guid=" + setting.guid +
                "&AuthToken=" + setting.authToken

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * logout
     */
    fun logout(): Call{
        // Sends the current session values. This method does not clear guid or authToken in
        // setting, so the caller must do that after the call succeeds.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=logout" +
                "&appid=" + setting.appId.value +
                "&guid=" + setting.guid +
                "&authtoken=" + setting.authToken

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * forget password
     */
    fun forgetPassword(account: String): Call{
        // Sends only the account and no session data, so it does not depend on what setting holds.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=ForgetPassWord" +
                "&account=" + account

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * save push notification token
     */
    fun savePushNotificationToken(param: SavePushNotificationService.SavePushNotificationParam): Call?{
        // The only method here that checks serverUrl. When it is null or blank, no Call is built
        // and null is returned, so callers must handle a null result.
        if (setting.serverUrl == null || setting.serverUrl!!.isBlank()){
            return null
        }

        // Reached only with a non-blank serverUrl. Sends no guid, only the token, the platform and
        // appId.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=SaveToken" +
                "&token=" + param.token +
                "&device=" + AppConst.PLATFORM +
                "&appId=" + setting.appId.value

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get popular stock
     */
    fun getPopularStocks(param: GetPopularStocksService.GetPopularStockParam): Call{
        // The param fragment comes first and the session fragment last. Both are joined with &, so
        // each getParam must be a key=value list without a leading &.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getpopularstocks&" +
                param.getParam + "&" + setting.getParam

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }



    /**
     * get masters
     */
    fun getMasters(param: GetMastersService.GetMastersParams): Call{
        // fetchCount is the only argument and goes in before the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getmasters&FetchCount=" + param.fetchCount + "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get channel info
     */
    fun getChannelInfo(param: GetChannelInfoService.ChannelInfoParam): Call{
        // param.getParam() is called as a function here; other params expose getParam as a
        // property. Either way the result goes after setting.getParam.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetChannelInfo&" +
                setting.getParam + "&" + param.getParam()
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get User profile
     */
    fun getUserProfile(): Call{
        // Takes no argument. setting.getParam alone picks whose profile is read, so the result
        // depends on the session values setting holds at call time.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=GetMemberProfile&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get if first login
     */
    fun getIfFirstLogin(): Call{
        // Like getUserProfile, the request carries only the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=getgiftlogininfo&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get member auth status
     */
    fun getMemberAuthStatus(): Call{
        // Takes no argument; the session fragment alone selects whose auth status is returned.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=GetAuth&&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * change nick name
     */
    fun changeNickName(param: ChangeNickNameService.ChangeNickNameParam): Call{
        // param is joined directly, so its toString() must produce the query fragment, for example
        // key=value pairs joined by &. Otherwise the object's default text ends up in the URL.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=changenickname&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * update channel description
     */
    fun updateChannelDescription(param: UpdateChannelDescriptionService.UpdateDescriptionParam): Call{
        // Same toString rule as changeNickName: the param object itself is appended.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=updatechanneldescription&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * change user image
     */
    @Throws(PermissionException::class, IOException::class)
    fun changeUserImage(param: ChangeUserImageService.ChangeUserImageParam): Call{
        // Sent as a form, not a query, so the action name travels in the body with the session and
        // param fields.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx"
        val postParam = HashMap<String, String>()
        // Order matters: each putAll overwrites keys already present. A same-named key in
        // setting.postParam replaces action, and one in the param map replaces session values.
        postParam.put("action", "changeuserimage")
        postParam.putAll(setting.postParam)
        postParam.putAll(param.getParamMap())

        // getFileMap is read twice, and the !! below needs the second call to return the same
        // non-null map. With no files the plain form overload is used; otherwise the overload that
        // also takes the file map.
        return if (param.getFileMap() == null){
            val request = Tools.httpPost(url, postParam)
            okHttpClient.newCall(request)
        } else{
            val request = Tools.httpPost(url, postParam, param.getFileMap()!!)
            okHttpClient.newCall(request)
        }
    }


    /**
     * follow channel
     */
    fun followChannel(param: FollowChannelService.FollowChannelParam): Call{
        // Appends the param object through its toString(), as changeNickName does.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=followchannel&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * leave channel
     */
    fun leaveChannel(param: LeaveChannelService.LeaveChannelParam): Call{
        // Mirror of followChannel with the leavechannel action; the param's toString() supplies
        // the channel fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=leavechannel&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)

    }


    /**
     * get forum latest articles
     */
    fun getForumLatestArticles(param: GetForumLatestArticlesService.LatestArticleparam): Call{
        // baseArticleId and fetchSize are sent as given, with fetchSize under the key fetchcount.
        // The boolean isIncludeLimitedAskArticle goes out as true or false.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getforumlatestarticles&" + setting.getParam +
                "&baseArticleId=" + param.baseArticleId +
                "&fetchcount=" + param.fetchSize +
                "&IsIncludeLimitedAskArticle=" + param.isIncludeLimitedAskArticle
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get popular articles
     */
    fun getForumPopularArticles(param: GetForumPopularArticleService.PopularArticleParam): Call{
        // Pages by skipCount and fetchSize instead of an article id. For example, skipCount 20 and
        // fetchSize 10 send skipCount=20&fetchCount=10.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetForumPopularArticles&&" + setting.getParam + "&skipCount=" + param.skipCount + "&fetchCount=" + param.fetchSize
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get channels latest article
     */
    fun getChannelsLatestArticle(param: GetChannelsLatestArticleService.LatestArticlesParam): Call{
        // Channel choice and paging come entirely from param.getParam, here a property, appended
        // after the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getchannellatestarticles&&" + setting.getParam + "&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get channels popular article
     */
    fun getChannelsPopularArticle(param: GetChannelsPopularArticleService.PopularArticlesParam): Call{
        // Built the same way as getChannelsLatestArticle, with the popular-articles action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getchannelpopulararticles&&" + setting.getParam + "&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get single article
     */
    fun getSingleArticle(param: GetSingleArticleService.GetSingleArticlesParam): Call{
        // Appends the param object through its toString(), which must produce the article
        // fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getsinglearticle&&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get stock article
     */
    fun getStockArticle(param: GetStockArticleService.GetStockArticleParam): Call{
        // Each field is named here. stockId, articleId and fetchSize go out under those exact keys
        // as their string forms.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetStockArticleList&&" + setting.getParam +
                "&stockId=" + param.stockId +
                "&articleId=" + param.articleId +
                "&fetchSize=" + param.fetchSize +
                "&IsIncludeLimitedAskArticle=" + param.isIncludeLimitedAskArticle

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get Reply Article List
     */
    fun getReplyArticleList(articleId: Long): Call{
        // A Long renders as plain digits; for example, 12345 gives articleId=12345.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetReplyArticleList&&" + setting.getParam + "&articleId=" + articleId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }

    /**
     * get stock latest articles
     */
    fun getStockLatestArticles(param: GetStockLatestArticlesService.GetStockLatestArticlesParam): Call{
        // Stock and paging values come from param.getParam(), called as a function.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getstocklatestarticles&" + setting.getParam + "&" + param.getParam()
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get stock Popular article
     */
    fun getStockPopularArticles(param: GetStockPopularArticlesService.GetStockPopularArticlesParam): Call{
        // Same construction as getStockLatestArticles with the popular action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getstockpopulararticles&" + setting.getParam + "&" + param.getParam()
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * create article
     */
    fun createArticle(param: CreateArticleService.CreateArticleParam): Call{
        // Posts to the same MobileCode handler the GET calls use, with action carried in the body.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx"
        val postData = HashMap<String, String>()
        // Keys are merged in this order. On a clash, param values win over session values, and
        // both win over action.
        postData.put("action", "CreateArticle")
        postData.putAll(setting.postParam)
        postData.putAll(param.getParamMap())

        // A null file map selects the text-only form overload. Otherwise attachments go through
        // the overload that takes the file map, and getFileMap must return the same map again for
        // the !! to hold.
        return if (param.getFileMap() == null){
            val request = Tools.httpPost(url, postData)
            okHttpClient.newCall(request)
        } else{
            val request = Tools.httpPost(url, postData, param.getFileMap()!!)
            okHttpClient.newCall(request)
        }
    }


    /**
     * reply article
     */
    fun replyArticle(params: ReplyArticleService.ReplyArticleParam): Call{
        // Same flow as createArticle, with ReplyArticle as the action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx"
        val postData = HashMap<String, String>()
        // Same merge order as createArticle: params.getParamMap() goes in last and wins on a
        // clash.
        postData.put("action", "ReplyArticle")
        postData.putAll(setting.postParam)
        postData.putAll(params.getParamMap())

        // Same null check on the file map as createArticle.
        return if (params.getFileMap() == null){
            val request = Tools.httpPost(url, postData)
            okHttpClient.newCall(request)
        } else{
            val request = Tools.httpPost(url, postData, params.getFileMap()!!)
            okHttpClient.newCall(request)
        }
    }


    /**
     * get stock picture
     */
    fun getStockPicture(param: GetStockPictureService.GetStockPictureParam): Call{
        // Appends the param object through its toString(), as the other toString-based calls do.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getstockpicture&" + setting.getParam + "&" + param
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * add Ask Stock Trend Log
     */
    fun addAskStockTendnecyLog(stockId: String): Call{
        // stockId is a raw String appended as given, so it must already be safe for a query. The
        // same holds for the two tendency calls below.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=AddAskStockTendnecyLog&&" +
                setting.getParam + "&stockId=" + stockId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get Ask Stock Tendnecy Amount
     */
    fun getAskStockTendnecyAmount(stockId: String): Call{
        // Uses the same stockId key as addAskStockTendnecyLog, appended without encoding.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetAskStockTendencyAmount&&" + setting.getParam + "&stockId=" + stockId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * is Ask Stock Tendnecy
     */
    fun isAskStockTendnecy(stockId: String): Call{
        // Same stockId handling as the two calls above, under the IsTodayAskedStockTendency
        // action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=IsTodayAskedStockTendency&&" + setting.getParam + "&stockId=" + stockId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * like article
     */
    fun likeArticle(articleId: Long): Call{
        // The key is ArticleId here and articleId in getReplyArticleList. Each endpoint gets the
        // spelling written in its method.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=LikeArticle&&" + setting.getParam + "&ArticleId=" + articleId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get customer group in app
     */
    fun getCustomGroup(): Call{
        // docType is fixed to stock, so only stock groups are requested.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=getcustomgroup&docType=stock&&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get custom group stock list
     */
    fun getCustomGroupStockList(docNo: Int): Call {
        // docNo picks the group and comes before the session fragment here, while
        // deleteCustomGroup puts docNo after it.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=getcustomlist&docno=" + docNo + "&&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get custom group and stock list
     */
    fun getCustomGroupAndList(): Call{
        // A single getcustomgroupandlist request, also fixed to docType stock.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=getcustomgroupandlist&docType=stock&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * save custom group stock list
     */
    fun saveCustomGroupStockList(param: SaveCustomGroupService.SaveCustomGroupParam): Call{
        // Sent as a POST, so the stock list travels in the body rather than in the URL.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx"
        val postData = HashMap<String, String>()
        postData.put("action", "updatecustomlist")
        // customGroupNo is converted with toString; for example, the Int 3 becomes "3".
        postData.put("docno", param.customGroupNo.toString())
        postData.put("docname", param.customGroupName)
        postData.put("docType", "stock")
        // TextUtils.join writes each element's string form with ; between them. For example, a
        // list of A and B becomes A;B, and a single element is sent with no separator.
        postData.put("list", TextUtils.join(";", param.customGroupList))
        // Merged last, so a session key named docno, docname, docType or list would replace the
        // value set above.
        postData.putAll(setting.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)

    }


    /**
     *  add custom group
     */
    fun addCustomGroup(docName: String): Call{
        // docName is appended unencoded, so the caller must encode names with spaces, & or
        // non-ASCII characters.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=addcustomgroup&&" + setting.getParam + "&docName=" + docName
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * delete custom group
     */
    fun deleteCustomGroup(docNo: Int): Call{
        // docNo is an Int, so it renders as plain digits after the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=deletecustomgroup&&" + setting.getParam + "&docNo=" + docNo
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * update custom group name
     */
    fun updateCustomGroupName(param: UpdateCustomGroupNameService.UpdateCustomGroupNameParam): Call{
        // customGroupNo renders as digits, and customGroupName is appended as given, with no
        // encoding.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=updatecustomgroupname&&" + setting.getParam +
                "&docNo=" + param.customGroupNo +
                "&docName=" + param.customGroupName
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)

    }


    /**
     * update custom group order
     */
    fun updateCustomGroupOrder(param: UpdateCustomGroupOrderService.UpdateCustomGroupOrderParam): Call{
        // Posts to a URL ending in ?, with everything in the body. param.postParam is merged after
        // the session map, so its keys win on a clash.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?"
        val postData = HashMap<String, String>()
        postData.put("action", "updatecustomgrouporder")
        postData.putAll(setting.postParam)
        postData.putAll(param.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)
    }

    /**
     * get search stock
     */
    fun getSearchStock(queryStr: String): Call{
        // The search text is appended without encoding, so the caller must pass an already encoded
        // query key.
        val url = setting.serverUrl + "MobileService/ashx/customergroup/customgroup.ashx?action=searchstock&querykey=" + queryStr + "&&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * add Device Identification
     */
    fun addDeviceIdentification(aaidParam: AddAAIDService.GetAaidParam): Call{
        // The aaid always goes in the body. guid is added only when setting.guid is not empty, so
        // this call also works with no guid in setting.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx"
        val postData = HashMap<String, String>()
        postData.put("action", "adddeviceidentification")
        postData.put("aaid", aaidParam.aaid)
        // The check leaves the guid key out entirely rather than sending an empty value.
        if (setting.guid.isNotEmpty()){
            postData.put("guid", setting.guid)
        }
        // Merged after guid, so if setting.postParam also carries guid, its value replaces the one
        // set above.
        postData.putAll(setting.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)
    }


    /**
     * create article to ocean
     */
    fun createArticleToOcean(articleContent: String, osVersion: String, appVersion: String, deviceName: String): Call{
        // Only content goes through URLEncoder with UTF-8, so a space becomes + and & becomes %26.
        // osVersion, appVersion and deviceName are appended as given and must already be safe for
        // a query.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=CreateArticleToOcean&&" + setting.getParam + "&content=" + URLEncoder.encode(articleContent, "UTF-8") +
                "&device=" + AppConst.PLATFORM +
                "&osVersion=" + osVersion +
                "&appVersion=" + appVersion +
                "&deviceName=" + deviceName
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get replied article id
     */
    fun getRepliedArticleIds(articleIds: ArrayList<Long>): Call{
        // TextUtils.join writes each Long with commas between them; for example, 101 and 102
        // become 101,102, sent as ArticleIds.
        val ids = TextUtils.join(",", articleIds)
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=GetRepliedArticleIds&ArticleIds=" + ids + "&&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get dtno data
     */
    fun getDtno(filterNo: Int, dtNo: Int, keyMap: String, assignSPID: String, paramStr: String): Call{
        // Every dtno lookup ends here, with the parameters in a fixed order and action after
        // assignSPID. keyMap, assignSPID and paramStr go in unencoded, so their = and ; characters
        // reach the server as written.
        val url = setting.serverUrl + "MobileService/ashx/GetDtnoData.ashx?filterNo=" + filterNo +
                "&dtNo=" + dtNo +
                "&keyMap=" + keyMap +
                "&&" + setting.getParam +
                "&assignSPID=" + assignSPID +
                "&action=GetDtNoData" +
                "&paramStr=" + paramStr
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get All Stock Info
     */
    fun getAllStockInfo(): Call{
        // Passes filterNo 0 and an empty keyMap, assignSPID and paramStr, so only the table number
        // is set.
        return getDtno(0,4210983, "", "", "")
    }


    /**
     * get dtno wave rank
     */
    fun getDtNOWaveRank(): Call{
        // paramStr is a fixed list of key=value pairs separated by semicolons, passed through
        // unchanged.
        return getDtno(0, 4080568, "",
                "", "GroupFlds=-1|G|D,4|G,7|G,14|G,15|G,16|G;AssignID=TX;DTMode=3;DTOrder=1;MajorTable=M092;MTPeriod=0;DTRange=20")
    }


    /**
     * get Dtno Service
     */
    fun getDtNOLevel(param: GetDtNOLevelService.GetDtNOParam): Call{
        // Builds paramStr from param's fields in a fixed order. For example, AssignID A, DTMode 3,
        // DTRange 20, DTOrder 1, MajorTable T and MTPeriod 0 give
        // AssignID=A;DTMode=3;DTRange=20;DTOrder=1;MajorTable=T;MTPeriod=0.
        return getDtno(0, param.DtNo, "", "",
                "AssignID=" + param.AssignID + ";DTMode=" + param.DTMode + ";DTRange=" + param.DTRange + ";DTOrder=" + param.DTOrder
                        + ";MajorTable=" + param.MajorTable + ";MTPeriod=" + param.MTPeriod)
    }


    /**
     * get Night dtno wave rank
     */
    fun getNightDtnoWaveRank(): Call{
        // Fixed table number and paramStr, like getDtNOWaveRank, with different fixed values.
        return getDtno(0, 1721028, "", "",
                "AssignID=TXPM;DTMode=3;DTRange=20;DTOrder=1;MajorTable=M758;MTPeriod=0")
    }

    /**
     * get k line data, timeRange 1 and 2 pick their own dtno, any other value the default one
     */
    fun getKLineDataWithNoAuth(stockID: String, timeRange: Int, number: Int): Call{
        // Default table number, used for every timeRange other than 1 and 2.
        var dtNo = 3920599

        // timeRange 1 picks 3920597 and 2 picks 3920598. For example, timeRange 0 or 3 keeps
        // 3920599.
        if (timeRange == 1){
            dtNo = 3920597
        } else if (timeRange == 2){
            dtNo = 3920598
        }
        // stockID becomes AssignID and number becomes DTRange. For stockID S and number 60,
        // paramStr is AssignID=S;SPMode=0;CaptionMode=0;DTMode=0;DTRange=60;DTOrder=2.
        return getDtno(0, dtNo, "", "", "AssignID=" + stockID +
                ";SPMode=0" +
                ";CaptionMode=0" +
                ";DTMode=0" +
                ";DTRange=" + number +
                ";DTOrder=2")
    }


    /**
     * get android transaction id
     */
    fun getAndroidTransactionId(): Call{
        // Sent to the IAPCheck handler with only the session fragment as input.
        val url = setting.serverUrl + "MobileService/ashx/IAPCheck/IAPCheck.ashx?action=GetAndroidTransactionId&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * android Re Check Receipt
     */
    fun androidReCheckReceipt(receiptData: String): Call{
        // receiptData goes in the POST body rather than the URL.
        val url = setting.serverUrl + "MobileService/ashx/IAPCheck/IAPCheck.ashx"
        val postData = HashMap<String, String>()
        postData.put("action", "AndroidReCheckReceipt")
        // Put before the session map, so a receiptdata key in setting.postParam would replace it.
        postData.put("receiptdata", receiptData)
        postData.putAll(setting.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)
    }


    /**
     * is ready purchase product
     */
    fun isReadyPurchaseProduct(): Call{
        // The path here is spelled IApCheck, while getAndroidTransactionId uses IAPCheck; each
        // method sends its own spelling unchanged.
        val url = setting.serverUrl + "MobileService/ashx/IApCheck/IApCheck.ashx?action=isreadypurchaseproduct" +
                "&device=" + AppConst.PLATFORM +
                "&" + setting.getParam

        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * verify purchase history
     */
    fun verifyPurchaseHistory(purchaseHistory: String): Call{
        // purchaseHistory travels in the body, and the session map is merged over it afterwards.
        val url = setting.serverUrl + "MobileService/ashx/IApCheck/IApCheck.ashx"
        val postData = HashMap<String, String>()
        postData.put("action", "VerifyPurchaseHistory")
        postData.put("purchaseHistory", purchaseHistory)
        postData.putAll(setting.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)
    }


    /**
     * get product info
     */
    fun getProductInfo(productType: Int): Call{
        val url = setting.serverUrl + "MobileService/ashx/IApCheck/IApCheck.ashx"
        val postData = HashMap<String, String>()
        postData.put("action", "GetProductInfo")
        // The form map holds Strings, so PLATFORM and productType are converted with toString
        // first.
        postData.put("device", AppConst.PLATFORM.toString())
        postData.put("productType", productType.toString())
        postData.putAll(setting.postParam)

        val request = Tools.httpPost(url, postData)
        return okHttpClient.newCall(request)
    }


    /**
     * get member bonus
     */
    fun getMemberBonus(account: String): Call{
        // account is sent as its own parameter next to the session fragment, not taken from it.
        val url = setting.serverUrl + "MobileService/Ashx/LoginCheck/LoginCheck.ashx?action=getmemberbonus" +
                "&account=" + account +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get forum notification
     */
    fun getForumNotification(param: GetForumNotificationService.GetForumNotificationParam): Call{
        // filterNotification is copied to a list and turned into one value by
        // NotificationType.toApiParam. lastSn and fetchCount go in as given.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getforumnotification" +
                "&lastSn=" + param.lastSn +
                "&fetchCount=" + param.fetchCount +
                "&NotificationType=" + NotificationType.toApiParam(param.filterNotification.toList()) +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get forum unread count
     */
    fun getForumUnreadCount(param: GetForumUnreadCountService.GetForumUnreadCountParam): Call{
        // Same NotificationType conversion as getForumNotification, using notificationTypes.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getforumunreadcount" +
                "&" + setting.getParam +
                "&NotificationType=" + NotificationType.toApiParam(param.notificationTypes.toList())
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * set notification is read
     */
    fun setNotificationIsRead(notifySnList: String): Call{
        // notifySnList is already a single String, so the caller formats the list; it is appended
        // unencoded.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=setnotificationisread" +
                "&notifysnlist=" + notifySnList +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get forum new notification count
     */
    fun getForumNewNotificationCount(param: GetForumNewNotificationCountService.GetForumNewNotificationParam): Call{
        // Sends lastSn and the same NotificationType conversion, with no fetchCount.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getforumnewnotificationcount" +
                "&lastSn=" + param.lastSn +
                "&NotificationType=" + NotificationType.toApiParam(param.notificationTypes.toList()) +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get follow channel articles
     */
    fun getFollowedChannelArticles(param: GetFollowedChannelArticlesService.GetFollowedChannelArticlesParam): Call{
        // Category is taken from channelCategory.value, so the server gets that field rather than
        // the enum's name.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getfollowedchannelarticles" +
                "&Category=" + param.channelCategory.value +
                "&BaseArticleId=" + param.baseArticleId +
                "&FetchCount=" + param.fetchCount +
                "&IsIncludeLimitedAskArticle=" + param.isIncludeLimitedAskArticle +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * delete article
     */
    fun deleteArticle(articleId: Long): Call{
        // Deletion is a GET whose only argument is articleid.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=deletearticle" +
                "&articleid=" + articleId +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get all bonus product info
     */
    fun getAllBonusProductInfo(): Call{
        // Reads from the marketing bonuspoint handler with only the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/marketing/bonuspoint.ashx?action=getallbonusproductinfo" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get all exchange product info
     */
    fun getAllExchangeProductInfo(): Call{
        // Same handler as getAllBonusProductInfo with the exchange-product action.
        val url = setting.serverUrl + "MobileService/ashx/marketing/bonuspoint.ashx?action=getallexchangeproductinfo" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get access token
     */
    fun getAccessToken(): Call{
        // Sent to the AccessToken handler; the session fragment is the only input.
        val url = setting.serverUrl + "MobileService/ashx/AccessToken.ashx?action=getaccesstoken" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * bonus exchange product
     */
    fun bonusExchangeProduct(exchangeId: Int): Call{
        // exchangeId renders as digits under ExchangeId.
        val url = setting.serverUrl + "MobileService/ashx/marketing/bonuspoint.ashx?action=bonusexchangeproduct" +
                "&ExchangeId=" + exchangeId +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * add login reward
     */
    fun addLoginReward(): Call{
        // The path is written in lowercase logincheck. The three login reward calls take only the
        // session fragment.
        val url = setting.serverUrl + "MobileService/ashx/logincheck/logincheck.ashx?action=addloginreward" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * has sent login reward today
     */
    fun hasSentLoginRewardToday(): Call{
        // Same path as addLoginReward, with the hassentloginrewardtoday action.
        val url = setting.serverUrl + "MobileService/ashx/logincheck/logincheck.ashx?action=hassentloginrewardtoday" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * has Received Cellphone Bind Reward
     */
    fun hasReceivedCellphoneBindReward(): Call{
        // Same path again, with the cellphone bind reward action.
        val url = setting.serverUrl + "MobileService/ashx/logincheck/logincheck.ashx?action=hasreceivedcellphoneBindReward" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * give article tip
     */
    fun giveArticleTip(param: GiveArticleTipService.GiveArticleTipParam): Call{
        // articleId and tip are sent as their string forms.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=givearticletip" +
                "&ArticleId=" + param.articleId + "&Tip=" + param.tip +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get article tips
     */
    fun getArticleTips(param: GetArticleTipsService.GetArticleTipsParam): Call{
        // Pages tips by SkipCount and FetchCount for one ArticleId.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getarticletips" +
                "&ArticleId=" + param.articleId +
                "&SkipCount=" + param.skipCount +
                "&FetchCount=" + param.fetchCount +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }



    /**
     * get app auth
     */
    fun getAppAuth(param : GetAppAuthService.GetAppAuthParam): Call{
        // QueryAppId.value is sent apart from setting's own appId, so the app asked about can
        // differ from the one making the call.
        val url = setting.serverUrl + "MobileService/ashx/LoginCheck/LoginCheck.ashx?action=getappauth" +
                "&QueryAppId=" + param.QueryAppId.value +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get member master ranking
     */
    fun getMemberMasterRanking(): Call{
        // Takes no argument; the session fragment alone selects the member.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getmembermasterranking" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get popular question article
     */
    fun getPopularQuestionArticle(param: GetPopularQuestionArticleService.GetPopularQuestionArticleParam): Call{
        // stockList is joined with commas; for example, 1 and 2 become 1,2. It is the last
        // parameter in the URL.
        val url = setting.serverUrl + "/MobileService/ashx/MobileCode.ashx?action=getpopularquestionarticles" +
                "&fetchCount=" + param.fetchCount +
                "&skipCount=" + param.skipCount +
                "&" + setting.getParam +
                "&StockIdList=" + param.stockList.joinToString(",")
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get latest question articles
     */
    fun getLatestQuestionArticles(param: GetLastestQuestionArticlesService.GetQuestionArticlesParam): Call{
        // Same paging and StockIdList handling as getPopularQuestionArticle, with the
        // latest-articles action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getlatestquestionarticles" +
                "&fetchCount=" + param.fetchCount +
                "&skipCount=" + param.skipCount +
                "&" + setting.getParam +
                "&StockIdList=" + param.stockList.joinToString(",")
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * add interested in article Info
     */
    fun addInterestedInArticleInfo(param: AddInterestedInArticleInfoService.AddInterestedInArticleInfoServiceParam): Call{
        // articleId and points are sent as given under ArticleId and Points.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=addinterestedinarticleInfo" +
                "&ArticleId=" + param.articleId +
                "&Points=" + param.points +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get is intraday
     */
    fun getisintraday(): Call{
        // Sent to the InstantTrading handler with only the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/InstantTrading/InstantTrading.ashx?action=getisintraday" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get fans channel
     */
    fun getFansChannel(param: GetFansChannelService.GetFansChannelParam): Call{
        // param.getParam, a property, is appended after the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getfanschannel" +
                "&" + setting.getParam +
                "&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get attention channel
     */
    fun getAttentionChannel(param: GetAttentionChannelService.GetAttentionChannelParam): Call{
        // Same construction as getFansChannel with the attention-channel action.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=getattentionchannel" +
                "&" + setting.getParam +
                "&" + param.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * active follow
     */
    fun activeFollow(): Call{
        // Takes no argument and sends the action name exactly as spelled here.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=activiefollow" +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get Paid Media List
     */
    fun getPaidMediaList(param: GetPaidMediaListService.GetPaidMediaListParam): Call{
        // Here the param fragment comes before the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/Media/Media.ashx?action=getpaidmedialistbyappid" +
                "&" + param.getParam +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * get Media Play Url
     */
    fun getMediaPlayUrl(param: GetMediaPlayUrlService.GetMediaPlayUrlParam): Call{
        // Same order as getPaidMediaList: param fragment first, session fragment last.
        val url = setting.serverUrl + "MobileService/ashx/Media/Media.ashx?action=getmediaplayurl" +
                "&" + param.getParam +
                "&" + setting.getParam
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     *  set notification token
     */
    fun setNotifyToken(param: SetNotifyTokenService.SetNotifyTokenParam): Call{
        // Sent to the MobilePush handler. Unlike savePushNotificationToken, it includes the
        // session fragment and does not check serverUrl.
        val url = setting.serverUrl + "MobileService/ashx/MobilePush.ashx?action=setnotifytoken" +
                "&" + setting.getParam +
                "&Token=" + param.token +
                "&Device=" + AppConst.PLATFORM
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * dislike article
     */
    fun dislikeArticle(param: DislikeArticleService.DislikeArticleServiceParam): Call{
        // articleId goes under ArticleId after the session fragment.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=dislikearticle" +
                "&" + setting.getParam +
                "&ArticleId=" + param.articleId
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }


    /**
     * retweet Article With Tags
     */
    fun retweetArticleWithTags(param: RetweetArticleWithTagsService.RetweetArticleWithTagsParam): Call{
        // content is URL-encoded as UTF-8, as in createArticleToOcean; articleId is appended as
        // given.
        val url = setting.serverUrl + "MobileService/ashx/MobileCode.ashx?action=RetweetArticleWithTags" +
                "&" + setting.getParam +
                "&ArticleId=" + param.articleId +
                "&content=" + URLEncoder.encode(param.content, "UTF-8")
        val request = Tools.httpGet(url)
        return okHttpClient.newCall(request)
    }
}
