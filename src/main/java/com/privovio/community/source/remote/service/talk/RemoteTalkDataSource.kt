/*
 * Wraps the chat-room HTTP endpoints of TalkService behind TalkDataSource, turning each Retrofit
 * Response into a Kotlin Result. Every method runs on the injected dispatcher and follows the same
 * three-step check: a non-2xx HTTP status, a missing body, then an application-level responseCode
 * that is not the success value. Any failure at any step, including exceptions thrown by the call
 * itself, comes back as Result.failure instead of being thrown to the caller. Calls do not depend
 * on one another and the class keeps no mutable state, so they can be made in any order.
 */
package com.privovio.community.source.remote.service.talk

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.remote.service.talk.api.Message
import com.privovio.community.source.remote.service.talk.api.checkroomauth.CheckRoomAuth
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import com.privovio.community.source.remote.service.talk.api.getliveviewerquantity.GetLiveViewerQuantity
import com.privovio.community.source.remote.service.talk.api.getroombeginningmessage.GetRoomBeginningMessage
import com.privovio.community.source.remote.service.talk.api.getroomlatestmessages.GetRoomLatestMessages
import com.privovio.community.source.remote.service.talk.exception.TalkException

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

/**
 * The dispatcher defaults to IO, so network calls and the file reads done for image uploads run
 * off the caller's thread. A caller may pass any other dispatcher to choose where they run.
 */
class RemoteTalkDataSource(
    private val talkService: TalkService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : TalkDataSource {

    companion object {
        /**
         * The media type is built once, on the first image upload, and both file parts then share
         * it.
         */
        private val FORM_DATA_FORM_MEDIA_TYPE: MediaType by lazy {
            "multipart/form-data".toMediaType()
        }
        /**
         * These strings become the form field names of the two file parts sent by uploadImage, so
         * changing either changes the request the server receives.
         */
        private const val THUMBNAIL_PARAM = "Thumbail"
        private const val RAW_IMAGE_PARAM = "Image"
    }

    /**
     * Returns the room authorization data for the member identified by apiParam.guid in the given
     * room.
     */
    override suspend fun checkRoomAuth(apiParam: MemberApiParam, roomId: Int): Result<CheckRoomAuth> =
        withContext(dispatcher) {
            // runCatching catches anything thrown inside the block, including the three exceptions
            // below, and returns it as a failed Result.
            runCatching {
                val response = talkService.checkRoomAuth(
                    roomId = roomId,
                    guid = apiParam.guid
                )
                // Non-2xx statuses are wrapped in HttpException, which keeps the Response, so
                // callers can still read the status code.
                if (!response.isSuccessful) {
                    throw HttpException(response)
                }
                // A successful status with a null body is treated as a failure of its own.
                val body = response.body() ?: throw EmptyBodyException()
                // Here 1 means success. A null code also fails because null != 1, and it is then
                // reported as -1 with an empty message.
                if (body.responseCode != 1) {
                    throw TalkException(
                        responseCode = body.responseCode ?: -1,
                        responseMsg = body.responseMsg.orEmpty()
                    )
                }
                // The wire body is mapped to the domain type only after every check has passed.
                body.toRealResponse()
            }
        }

    /**
     * Joins the member to the room. The canInvite value goes to the service as its canWatch
     * argument, and null is passed through unchanged. Success carries no data.
     */
    override suspend fun joinRoom(
        apiParam: MemberApiParam,
        roomId: Int,
        canInvite: Boolean?
    ): Result<Unit> = withContext(dispatcher) {
        runCatching {
            val response = talkService.joinRoom(
                roomId = roomId,
                guid = apiParam.guid,
                canWatch = canInvite
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            // The explicit Unit makes the runCatching block yield Unit, so the method returns
            // Result<Unit>.
            Unit
        }
    }

    /**
     * Fetches the opening messages of one room, checked the same way as checkRoomAuth.
     */
    override suspend fun getRoomBeginningMessages(
        apiParam: MemberApiParam,
        roomId: Int
    ): Result<GetRoomBeginningMessage> = withContext(dispatcher) {
        runCatching {
            val response = talkService.getRoomBeginningMessages(
                roomId = roomId,
                guid = apiParam.guid,
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            body.toRealResponse()
        }
    }

    /**
     * Fetches the latest messages for several rooms in one request, sending the ids and statuses
     * as comma-separated strings.
     */
    override suspend fun getRoomLatestMessages(
        apiParam: MemberApiParam,
        roomIds: List<Int>,
        status: List<Int>
    ): Result<GetRoomLatestMessages> = withContext(dispatcher) {
        runCatching {
            // For example, roomIds [3, 7] becomes "3,7", and an empty list becomes an empty
            // string.
            val response = talkService.getRoomLatestMessages(
                roomIds = roomIds.joinToString(separator = ",") {
                    "$it"
                },
                guid = apiParam.guid,
                status = status.joinToString(separator = ",") {
                    "$it"
                }
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            // This endpoint reports success with code 0
            if (body.responseCode != 0) {
                // Because this check uses 0, a response carrying code 1 counts as an error here,
                // and a null code is still reported as -1.
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            body.toRealResponse()
        }
    }

    /**
     * Loads messages of one room relative to messageId, the point from which older history is
     * requested.
     */
    override suspend fun getRoomOldMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        messageId: Long
    ): Result<List<Message>> = withContext(dispatcher) {
        runCatching {
            val response = talkService.getRoomOldMessages(
                roomId = roomId,
                guid = apiParam.guid,
                messageId = messageId
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            // A null message list becomes an empty list, and null entries are dropped, so [m1,
            // null, m2] yields [m1, m2].
            body.toRealResponse().messages
                ?.filterNotNull()
                ?: emptyList()
        }
    }

    /**
     * This is the only call that sends no guid, so the sticker list is requested without member
     * identity.
     */
    override suspend fun getStickers(): Result<GetStickers> = withContext(dispatcher) {
        runCatching {
            val response = talkService.getStickers()
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            body.toRealResponse()
        }
    }

    /**
     * Posts a plain text message to the room. The text is passed through as given, with no
     * trimming or empty check.
     */
    override suspend fun uploadMessage(
        apiParam: MemberApiParam,
        roomId: Int,
        message: String
    ): Result<Unit> = withContext(dispatcher) {
        runCatching {
            val response = talkService.uploadMessage(
                roomId = roomId,
                guid = apiParam.guid,
                message = message
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            Unit
        }
    }

    /**
     * Posts a sticker by its URL rather than by uploading image data.
     */
    override suspend fun uploadSticker(
        apiParam: MemberApiParam,
        roomId: Int,
        url: String
    ): Result<Unit> = withContext(dispatcher) {
        runCatching {
            val response = talkService.uploadSticker(
                roomId = roomId,
                guid = apiParam.guid,
                stickerUrl = url
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            Unit
        }
    }

    /**
     * Uploads an image and its thumbnail as one multipart request, with the room id and guid sent
     * as separate plain parts.
     */
    override suspend fun uploadImage(
        apiParam: MemberApiParam,
        roomId: Int,
        image: File,
        thumbnail: File
    ): Result<Unit> = withContext(dispatcher) {
        runCatching {
            val response = talkService.uploadImage(
                roomId = roomId.toString().toRequestBody(),
                guid = apiParam.guid.toRequestBody(),
                imageRequestBody = MultipartBody.Part.createFormData(
                    RAW_IMAGE_PARAM,
                    image.name,
                    image.asRequestBody(FORM_DATA_FORM_MEDIA_TYPE)
                ),
                thumbnailRequestBody = MultipartBody.Part.createFormData(
                    THUMBNAIL_PARAM,
                    thumbnail.name,
                    thumbnail.asRequestBody(FORM_DATA_FORM_MEDIA_TYPE)
                )
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            Unit
        }
    }

    /**
     * Asks for the viewer count of the live video at videoUrl, on behalf of the member's guid.
     */
    override suspend fun getLiveViewerQuantity(
        apiParam: MemberApiParam,
        videoUrl: String
    ): Result<GetLiveViewerQuantity> = withContext(dispatcher) {
        runCatching {
            val response = talkService.getLiveViewerQuantity(
                videoUrl = videoUrl,
                guid = apiParam.guid
            )
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw EmptyBodyException()
            if (body.responseCode != 1) {
                throw TalkException(
                    responseCode = body.responseCode ?: -1,
                    responseMsg = body.responseMsg.orEmpty()
                )
            }
            // The checks match the other calls: an HTTP error, an empty body, or a code other than
            // 1 each give a failed Result.
            body.toRealResponse()
        }
    }
}
