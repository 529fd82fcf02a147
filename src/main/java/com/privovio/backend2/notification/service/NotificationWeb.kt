/*
 * Gives callers a notification API that takes plain parameters instead of request body objects,
 * with one method for each endpoint of the same name in NotificationService. Member calls take a
 * MemberApiParam, while guest and statistics calls take an appId. Every method is suspending and
 * yields a kotlin Result wrapping the matching Complete type instead of a Retrofit Response.
 */
package com.privovio.backend2.notification.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notification.service.api.addguesttoken.responsebody.AddGuestTokenComplete
import com.privovio.backend2.notification.service.api.addmembertoken.responsebody.AddMemberTokenComplete
import com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountComplete
import com.privovio.backend2.notification.service.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountComplete
import com.privovio.backend2.notification.service.api.changeisneedpush.responsebody.ChangeIsNeedPushComplete
import kotlin.Result

/**
 * addClickCount and addArriveCount share the same parameter list, in which appId, sn, targetType,
 * commonTargetType and platform are all Int. Passing these by position in the wrong order still
 * compiles. Named arguments tie each value to its parameter.
 */
interface NotificationWeb {
    /**
     * 超夯、即時訊息
     * 會員-加入 member token
     */
    suspend fun addMemberToken(
        apiParam: MemberApiParam,
        pushToken: String,
        platform: Int
    ): Result<AddMemberTokenComplete>


    /**
     * 超夯、即時訊息
     * 匿名-加入 guest token
     */
    suspend fun addGuestToken(
        appId: Int,
        pushToken: String,
        platform: Int
    ): Result<AddGuestTokenComplete>

    /**
     * 推播訊息-統計 clicked count
     */
    suspend fun addClickCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String,
        platform: Int
    ): Result<AddNotifiedArrivedCountComplete>

    /**
     * 推播訊息-統計 arrived count
     */
    suspend fun addArriveCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String,
        platform: Int
    ): Result<AddNotifiedClickedCountComplete>

    /**
     * 超夯、即時訊息
     * 是否開啟推播常數
     */
    suspend fun changeIsNeedPush(
        apiParam: MemberApiParam,
        isNeedPush: Boolean
    ): Result<ChangeIsNeedPushComplete>
}
