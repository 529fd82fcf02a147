/*
 * Turns each OceanService endpoint into a method that builds an OkHttp POST and returns a Call
 * that has not run yet. Every method takes the same path: it appends a fixed path to
 * setting.serverUrl, copies setting.postParam into a new HashMap, copies the request's own
 * parameters over it, and hands the URL and map to Tools.httpPost. Because the parameter object is
 * copied second, a key it shares with setting.postParam replaces the shared value. The class keeps
 * no mutable state of its own, so the methods can be called in any order.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.ChangeCollectArticleStateParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.ChangeMemberStatusParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.CheckHasEvaluatedParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.CheckHasJoinedClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.ClubManagerDeleteArticleParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.CreateClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.DeleteClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetChannelInfoParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetClubMemberListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetCollectArticleListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetEvaluationListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetFansListExcludeJoinedClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMangerListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMastersParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMemberClubsParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMemberStatusListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMyClubsParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetRecommendClubsParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetSimpleChannelInfoParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetStockMasterEvaluationListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetStockMasterEvaluationParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.InvitationParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.JoinClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.LeaveClubParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.PutOnBlackListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.SearchChannelParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.SetEvaluationParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.SpinOffBlackListParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.UpdateClubDescriptionParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.UploadChannelImageParam
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Both constructor values are read on every call and never cached, so each request uses whatever
 * serverUrl and postParam the setting holds when the method runs.
 */
class OceanService(
        val okHttpClient: OkHttpClient,
        val setting: BackendService.BackendServiceSetting
) {

    /**
     * Unlike every other method here, this one passes param.fileParam as a third argument to
     * Tools.httpPost; its string fields still go through the same two-step merge as the rest.
     */
    fun uploadChannelImage(param: UploadChannelImageParam): Call {
        // The URL is built by plain concatenation with no separator added, so serverUrl must end
        // with a slash; for example, a serverUrl of "X/" gives
        // "X/OceanService/api/File/UploadChannelImage".
        val url = "${setting.serverUrl}OceanService/api/File/UploadChannelImage"

        // A new map is built on each call, so neither setting.postParam nor the parameter object
        // is changed when keys are merged.
        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        // Copied after the shared values, so on a clash the request wins: if setting.postParam
        // maps "k" to "a" and the param maps "k" to "b", the request sends "b".
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map, param.fileParam)
        // newCall only creates the Call; nothing is sent until the caller runs execute() or
        // enqueue(), and OkHttp lets a Call be run only once.
        return okHttpClient.newCall(request);
    }

    /**
     * Reads the request fields through getPostParam(), not the postParam property that some other
     * methods use; the result is merged in the same way.
     */
    fun searchChannel(param: SearchChannelParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetChannel/SearchChannel"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        // Parameters from the search object override any shared key of the same name before the
        // body is built.
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Shares the GetChannel path segment with searchChannel, getChannelInfo and
     * getSimpleChannelInfo; only the final endpoint name differs.
     */
    fun getFansListExcludeJoinedClub(param: GetFansListExcludeJoinedClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetChannel/GetFansListExcludeJoinedClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * The first of the GetClub read endpoints; it and the methods after it differ only in the path
     * and in which parameter type supplies the fields.
     */
    fun getRecommendClubs(param: GetRecommendClubsParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetRecommendClubs"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun getMyClubs(param: GetMyClubsParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetMyClubs"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Uses the postParam property of its parameter, like getRecommendClubs and getMyClubs.
     */
    fun getMemberStatusList(param: GetMemberStatusListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetMemberStatusList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Switches back to getPostParam() for the member list, as getMangerList does.
     */
    fun getClubMemberList(param: GetClubMemberListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetClubMemberList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun getMangerList(param: GetMangerListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetMangerList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * The SetClub group begins here: createClub, deleteClub, joinClub, invitation,
     * changeMemberStatus, leaveClub and updateClubDescription all post to SetClub paths.
     */
    fun createClub(param: CreateClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/CreateClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun deleteClub(param: DeleteClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/DeleteClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun joinClub(param: JoinClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/JoinClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Sends whatever the invitation object returns from getPostParam(), laid over the shared
     * values.
     */
    fun invitation(param: InvitationParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/Invitation"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Shared keys are overwritten by same-named member-status fields before the request is built.
     */
    fun changeMemberStatus(param: ChangeMemberStatusParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/ChangeMemberStatus"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun leaveClub(param: LeaveClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/LeaveClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Reads postParam as a property, not through getPostParam(), unlike the other SetClub methods
     * in this class.
     */
    fun updateClubDescription(param: UpdateClubDescriptionParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetClub/UpdateClubDescription"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Despite sitting after the SetClub methods, this posts to the GetClub path.
     */
    fun getMemberClubs(param: GetMemberClubsParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/GetMemberClubs"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Posts to GetClub/CheckHasJoinedClub and returns the Call without running it, like the other
     * lookups.
     */
    fun checkHasJoinedClub(param: CheckHasJoinedClubParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetClub/CheckHasJoinedClub"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * The first of three methods on the Customization path, with getMasters and
     * getStockMasterEvaluationList.
     */
    fun getStockMasterEvaluation(param: GetStockMasterEvaluationParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Customization/GetStockMasterEvaluation"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * The Evaluation group (setEvaluation, checkHasEvaluated, getEvaluationList) follows the same
     * merge-then-post steps.
     */
    fun setEvaluation(param: SetEvaluationParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Evaluation/SetEvaluation"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun checkHasEvaluated(param: CheckHasEvaluatedParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Evaluation/CheckHasEvaluated"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun getEvaluationList(param: GetEvaluationListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Evaluation/GetEvaluationList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Channel details are fetched from GetChannel/GetChannelInfo, separate from
     * GetSimpleChannelInfo further down.
     */
    fun getChannelInfo(param: GetChannelInfoParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetChannel/GetChannelInfo"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Posts to SetArticle/ChangeCollectArticleState; getCollectArticleList below reads from the
     * separate GetArticleList path.
     */
    fun changeCollectArticleState(param: ChangeCollectArticleStateParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetArticle/ChangeCollectArticleState"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun getCollectArticleList(param: GetCollectArticleListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetArticleList/GetCollectArticleList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Uses the Customization path with only the shared values and the masters request fields in
     * the body.
     */
    fun getMasters(param: GetMastersParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Customization/GetMasters"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Posts to SetArticle/DeleteArticle, so the server path does not match the method name; look
     * for "DeleteArticle" when tracing this call on the server side.
     */
    fun clubManagerDeleteArticle(param: ClubManagerDeleteArticleParam): Call {
        val url = "${setting.serverUrl}OceanService/api/SetArticle/DeleteArticle"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Third Customization endpoint; its request fields override shared keys in the same way as the
     * others.
     */
    fun getStockMasterEvaluationList(param: GetStockMasterEvaluationListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/Customization/GetStockMasterEvaluationList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * PutOnBlackList and SpinOffBlackList sit under the same ChannelBlackList path segment, with
     * the list in the parameter object deciding what changes.
     */
    fun putOnBlackList(param: PutOnBlackListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/ChannelBlackList/PutOnBlackList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    fun spinOffBlackList(param: SpinOffBlackListParam): Call {
        val url = "${setting.serverUrl}OceanService/api/ChannelBlackList/SpinOffBlackList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.getPostParam())

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Takes no parameter object, so the body holds only setting.postParam; if that map is empty,
     * Tools.httpPost is given an empty map.
     */
    fun getBlackList(): Call {
        val url = "${setting.serverUrl}OceanService/api/ChannelBlackList/GetBlackList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * A separate endpoint from getBlackList, with a path that differs by one word; it also sends
     * only the shared values.
     */
    fun getBlockList(): Call {
        val url = "${setting.serverUrl}OceanService/api/ChannelBlackList/GetBlockList"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }

    /**
     * Reads postParam as a property and posts to GetChannel/GetSimpleChannelInfo.
     */
    fun getSimpleChannelInfo(param: GetSimpleChannelInfoParam): Call {
        val url = "${setting.serverUrl}OceanService/api/GetChannel/GetSimpleChannelInfo"

        val map = HashMap<String, String>()
        map.putAll(setting.postParam)
        map.putAll(param.postParam)

        val request = Tools.httpPost(url, map)
        return okHttpClient.newCall(request);
    }
}
