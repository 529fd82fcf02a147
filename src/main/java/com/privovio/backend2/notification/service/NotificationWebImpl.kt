/*
 * Wraps the notification HTTP endpoints of NotificationService as suspend functions that each
 * return a Result. Every method follows the same path: it builds a request body from its
 * arguments, calls the service on ioDispatcher, and inspects the Retrofit Response. A non-2xx
 * status, a missing body, or a body whose detail is set each becomes a thrown exception, which
 * runCatching turns into a failure. Only a 2xx body with a null detail is converted with
 * toRealResponse and returned as a success. The class keeps no state between calls beyond the
 * injected service and dispatcher.
 */
package com.privovio.backend2.notification.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notification.service.api.addguesttoken.requestbody.AddGuestToken
import com.privovio.backend2.notification.service.api.addguesttoken.responsebody.AddGuestTokenComplete
import com.privovio.backend2.notification.service.api.addmembertoken.requestbody.AddMemberToken
import com.privovio.backend2.notification.service.api.addmembertoken.responsebody.AddMemberTokenComplete
import com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.requestbody.AddNotificationArrivedCount
import com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountComplete
import com.privovio.backend2.notification.service.api.addnotifiedclickedcount.requestbody.AddNotifiedClickedCount
import com.privovio.backend2.notification.service.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountComplete
import com.privovio.backend2.notification.service.api.changeisneedpush.requestbody.ChangeIsNeedPush
import com.privovio.backend2.notification.service.api.changeisneedpush.responsebody.ChangeIsNeedPushComplete
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Every call runs on ioDispatcher, which defaults to Dispatchers.IO; a caller may pass another
 * dispatcher through the constructor.
 */
internal class NotificationWebImpl(
    private val service: NotificationService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NotificationWeb {

    /**
     * Reports that a push arrived; pushToken is sent as deviceToken and targetType as
     * pushTargetType in the request body.
     */
    override suspend fun addArriveCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String,
        platform: Int
    ): Result<AddNotifiedClickedCountComplete> = withContext(ioDispatcher) {
        // runCatching turns each throw below (HTTP, empty body, server detail) into
        // Result.failure.
        return@withContext runCatching {
            val body = AddNotificationArrivedCount(
                sn = sn,
                platform = platform,
                deviceToken = pushToken,
                appId = appId,
                pushTargetType = targetType,
                commonTargetType = commonTargetType,
                title = title,
                content = content
            )
            // This suspends until the service returns a Response, and any network or conversion
            // exception it throws is also caught by runCatching.
            val response = service.addArriveCount(body = body)
            // For Retrofit, isSuccessful means a status code in 200..299, so a 404 or 500 response
            // becomes an HttpException that still carries that response.
            if (!response.isSuccessful) {
                throw HttpException(response)
            } else {
                // A 2xx status whose body is null, for example an empty payload, is treated as an
                // error rather than as a success with no data.
                val addNotifiedClickedCountCompleteWithError = response.body()
                    ?: throw EmptyBodyException()

                // A non-null detail marks a server-side error even when the HTTP status is 2xx, so
                // a successful status alone is not enough to return data.
                if (addNotifiedClickedCountCompleteWithError.detail == null) {
                    addNotifiedClickedCountCompleteWithError.toRealResponse()
                } else {
                    val detail = addNotifiedClickedCountCompleteWithError.detail
                    // Missing fields fall back to -1 and an empty message; for example, a detail
                    // with code null and message "expired" yields ServerException(-1, "expired").
                    throw ServerException(
                        errorCode = detail?.code ?: -1,
                        errorMessage = detail?.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * Reports that a push was clicked, with the same argument mapping and the same error flow as
     * addArriveCount.
     */
    override suspend fun addClickCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String,
        platform: Int
    ): Result<AddNotifiedArrivedCountComplete> = withContext(ioDispatcher) {
        return@withContext runCatching {
            val body = AddNotifiedClickedCount(
                sn = sn,
                platform = platform,
                deviceToken = pushToken,
                appId = appId,
                pushTargetType = targetType,
                commonTargetType = commonTargetType,
                title = title,
                content = content
            )
            val response = service.addClickCount(body = body)

            if (!response.isSuccessful) {
                throw HttpException(response)
            } else {
                // A 2xx response with no body fails here with EmptyBodyException, before detail is
                // examined.
                val addNotifiedArrivedCountCompleteWithError = response.body()
                    ?: throw EmptyBodyException()
                if (addNotifiedArrivedCountCompleteWithError.detail == null) {
                    addNotifiedArrivedCountCompleteWithError.toRealResponse()
                } else {
                    val detail = addNotifiedArrivedCountCompleteWithError.detail
                    // The -1 and empty-message fallbacks apply when detail exists but its code or
                    // message is null.
                    throw ServerException(
                        errorCode = detail?.code ?: -1,
                        errorMessage = detail?.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * Registers a device token for a guest, so the request carries only appId, platform and the
     * token, with no guid or authToken.
     */
    override suspend fun addGuestToken(
        appId: Int,
        pushToken: String,
        platform: Int
    ): Result<AddGuestTokenComplete> = withContext(ioDispatcher) {
        return@withContext runCatching {
            val body = AddGuestToken(
                appId = appId,
                platform = platform,
                deviceToken = pushToken
            )
            val response = service.addGuestToken(body = body)
            if (!response.isSuccessful) {
                throw HttpException(response)
            } else {
                val addGuestTokenCompleteWithError = response.body()
                    ?: throw EmptyBodyException()

                if (addGuestTokenCompleteWithError.detail == null) {
                    // The labeled return gives the same result as leaving toRealResponse() as the
                    // lambda's last expression, which the other methods do.
                    return@runCatching addGuestTokenCompleteWithError.toRealResponse()
                } else {
                    val detail = addGuestTokenCompleteWithError.detail
                    throw ServerException(
                        errorCode = detail?.code ?: -1,
                        errorMessage = detail?.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * Registers a device token for a member; appId, guid and authToken all come from apiParam and
     * are sent together with the token.
     */
    override suspend fun addMemberToken(
        apiParam: MemberApiParam,
        pushToken: String,
        platform: Int
    ): Result<AddMemberTokenComplete> = withContext(ioDispatcher) {
        return@withContext runCatching {
            val body = AddMemberToken(
                appId = apiParam.appId,
                platform = platform,
                deviceToken = pushToken,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            val response = service.addMemberToken(body = body)
            if (!response.isSuccessful) {
                throw HttpException(response)
            } else {
                val addMemberTokenCompleteWithError = response.body()
                    ?: throw EmptyBodyException()
                if (addMemberTokenCompleteWithError.detail == null) {
                    addMemberTokenCompleteWithError.toRealResponse()
                } else {
                    val detail = addMemberTokenCompleteWithError.detail
                    throw ServerException(
                        errorCode = detail?.code ?: -1,
                        errorMessage = detail?.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * Sends the member's push preference, using the same credentials from apiParam as
     * addMemberToken.
     */
    override suspend fun changeIsNeedPush(
        apiParam: MemberApiParam,
        isNeedPush: Boolean
    ): Result<ChangeIsNeedPushComplete> = withContext(ioDispatcher) {
        // Without the return@withContext label, the runCatching Result is the lambda's last
        // expression and so becomes the value of withContext.
        runCatching {
            val request = ChangeIsNeedPush(
                appId = apiParam.appId,
                isNeedPush = isNeedPush,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            val response = service.changeIsNeedPush(body = request)
            if (!response.isSuccessful) {
                throw HttpException(response)
            } else {
                val body = response.body() ?: throw EmptyBodyException()
                // The labeled return yields the converted response, while the else branch only
                // throws, so it never produces a value.
                return@runCatching if (body.detail == null) {
                    body.toRealResponse()
                } else {
                    val detail = body.detail
                    // The arguments are passed by position: the code first, then the message, with
                    // the same -1 and empty-string fallbacks used by the other methods.
                    throw ServerException(detail?.code ?: -1, detail?.message ?: "")
                }
            }
        }
    }
}
