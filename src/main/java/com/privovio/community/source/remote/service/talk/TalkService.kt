/*
 * Retrofit interface to the chat server; every call goes to the same ChatRoom.ashx handler, with
 * its action in the query. Each answer comes as a Response around TalkResponseBody, so callers
 * check the HTTP status, then ResponseCode, and then take Data through toRealResponse, which
 * throws EmptyBodyException when Data is missing.
 */
package com.privovio.community.source.remote.service.talk

import com.privovio.community.source.remote.service.talk.api.TalkResponseBody
import com.privovio.community.source.remote.service.talk.api.checkroomauth.CheckRoomAuth
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import com.privovio.community.source.remote.service.talk.api.getliveviewerquantity.GetLiveViewerQuantity
import com.privovio.community.source.remote.service.talk.api.getroombeginningmessage.GetRoomBeginningMessage
import com.privovio.community.source.remote.service.talk.api.getroomlatestmessages.GetRoomLatestMessages
import com.privovio.community.source.remote.service.talk.api.getroomoldmessages.GetRoomOldMessages
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The chat rooms of live streams (CMTalk), on the backend's domain.
 */
interface TalkService {
    /**
     * Answers, for this Guid, whether it has joined the room and may read it.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=checkroomauth")
    suspend fun checkRoomAuth(
        @Query("RoomId") roomId: Int,
        @Query("Guid") guid: String
    ): Response<TalkResponseBody<CheckRoomAuth>>

    /**
     * Form-encoded POST; Retrofit leaves a null canWatch out of the body instead of sending it.
     */
    @FormUrlEncoded
    @POST("CMTalk/Ashx/ChatRoom.ashx?action=joinroom")
    suspend fun joinRoom(
        @Field("RoomId") roomId: Int,
        @Field("Guid") guid: String,
        @Field("CanWatch") canWatch: Boolean?
    ): Response<TalkResponseBody<Any>>

    /**
     * The opening load of a room: its additional and last messages.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=getroombeginningmessages")
    suspend fun getRoomBeginningMessages(
        @Query("RoomId") roomId: Int,
        @Query("Guid") guid: String
    ): Response<TalkResponseBody<GetRoomBeginningMessage>>

    /**
     * Takes several rooms in one RoomIds string and answers one RoomInfo for each, with its unread
     * messages and online count.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=getroomlatestmessages")
    suspend fun getRoomLatestMessages(
        @Query("RoomIds") roomIds: String,
        @Query("Guid") guid: String,
        @Query("Status") status: String
    ): Response<TalkResponseBody<GetRoomLatestMessages>>

    /**
     * Pages back through history: it answers the messages before messageId, so the next call
     * passes the oldest id shown.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=getroomoldmessages")
    suspend fun getRoomOldMessages(
        @Query("RoomId") roomId: Int,
        @Query("Guid") guid: String,
        @Query("MessageId") messageId: Long
    ): Response<TalkResponseBody<GetRoomOldMessages>>

    /**
     * The only call without RoomId or Guid.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=getstickers")
    suspend fun getStickers(): Response<TalkResponseBody<GetStickers>>

    @FormUrlEncoded
    @POST("CMTalk/Ashx/ChatRoom.ashx?action=uploadmessage")
    suspend fun uploadMessage(
        @Field("RoomId") roomId: Int,
        @Field("Guid") guid: String,
        @Field("Message") message: String
    ): Response<TalkResponseBody<Any>>

    /**
     * A sticker is sent by its url, the same way uploadMessage sends text.
     */
    @FormUrlEncoded
    @POST("CMTalk/Ashx/ChatRoom.ashx?action=uploadsticker")
    suspend fun uploadSticker(
        @Field("RoomId") roomId: Int,
        @Field("Guid") guid: String,
        @Field("StickerUrl") stickerUrl: String
    ): Response<TalkResponseBody<Any>>

    /**
     * Multipart: RoomId and Guid go as RequestBody parts that the caller builds, while the image
     * and thumbnail parts carry their own part names.
     */
    @Multipart
    @POST("CMTalk/Ashx/ChatRoom.ashx?action=uploadimage")
    suspend fun uploadImage(
        @Part("RoomId") roomId: RequestBody,
        @Part("Guid") guid: RequestBody,
        @Part imageRequestBody: MultipartBody.Part,
        @Part thumbnailRequestBody: MultipartBody.Part
    ): Response<TalkResponseBody<Any>>

    /**
     * Keyed by the stream's VideoUrl, not by a room id.
     */
    @GET("CMTalk/Ashx/ChatRoom.ashx?action=getliveviewerquantity")
    suspend fun getLiveViewerQuantity(
        @Query("VideoUrl") videoUrl: String,
        @Query("Guid") guid: String
    ): Response<TalkResponseBody<GetLiveViewerQuantity>>
}
