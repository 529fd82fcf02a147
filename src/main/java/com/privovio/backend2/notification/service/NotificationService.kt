/*
 * Declares the Retrofit HTTP endpoints of the notification backend for registering member and
 * guest push tokens, counting push arrivals and clicks, and switching push on or off. Each suspend
 * method POSTs its body object to a path relative to the Retrofit base URL. Each returns the raw
 * Response, so callers read the status code and the parsed body types themselves.
 */
package com.privovio.backend2.notification.service

import com.privovio.backend2.notification.service.api.addguesttoken.requestbody.AddGuestToken
import com.privovio.backend2.notification.service.api.addguesttoken.responsebody.AddGuestTokenCompleteWithError
import com.privovio.backend2.notification.service.api.addmembertoken.requestbody.AddMemberToken
import com.privovio.backend2.notification.service.api.addmembertoken.responsebody.AddMemberTokenCompleteWithError
import com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.requestbody.AddNotificationArrivedCount
import com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountCompleteWithError
import com.privovio.backend2.notification.service.api.addnotifiedclickedcount.requestbody.AddNotifiedClickedCount
import com.privovio.backend2.notification.service.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountCompleteWithError
import com.privovio.backend2.notification.service.api.changeisneedpush.requestbody.ChangeIsNeedPush
import com.privovio.backend2.notification.service.api.changeisneedpush.responsebody.ChangeIsNeedPushCompleteWithError
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Because results come as Response rather than the bare body, an HTTP error status does not throw:
 * the caller must check isSuccessful, and body() is null on failure. Network faults still throw
 * from the suspend call. The paths have no leading slash, so they resolve under any path segment
 * already in the base URL.
 */
interface NotificationService {

    /**
     * 超夯、即時訊息
     * 會員-加入 member token
     */
    @POST("NotificationService/api/Notification/AddMemberToken")
    suspend fun addMemberToken(@Body body: AddMemberToken): Response<AddMemberTokenCompleteWithError>

    /**
     * 超夯、即時訊息
     * 匿名-加入 guest token
     */
    @POST("NotificationService/api/Notification/AddGuestToken")
    suspend fun addGuestToken(@Body body: AddGuestToken): Response<AddGuestTokenCompleteWithError>

    /**
     * 推播訊息-統計 clicked count
     */
    @POST("NotificationService/api/Notification/AddNotifiedClickedCount")
    suspend fun addClickCount(@Body body: AddNotifiedClickedCount): Response<AddNotifiedArrivedCountCompleteWithError>

    /**
     * 推播訊息-統計 arrived count
     */
    @POST("NotificationService/api/Notification/AddNotifiedArrivedCount")
    suspend fun addArriveCount(@Body body: AddNotificationArrivedCount): Response<AddNotifiedClickedCountCompleteWithError>

    /**
     * 超夯、即時訊息
     * 是否開啟推播常數
     */
    @POST("NotificationService/api/Notification/ChangeIsNeedPush")
    suspend fun changeIsNeedPush(@Body body: ChangeIsNeedPush): Response<ChangeIsNeedPushCompleteWithError>
}
