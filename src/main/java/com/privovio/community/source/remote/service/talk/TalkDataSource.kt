package com.privovio.community.source.remote.service.talk

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.remote.service.talk.api.Message
import com.privovio.community.source.remote.service.talk.api.checkroomauth.CheckRoomAuth
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import com.privovio.community.source.remote.service.talk.api.getliveviewerquantity.GetLiveViewerQuantity
import com.privovio.community.source.remote.service.talk.api.getroombeginningmessage.GetRoomBeginningMessage
import com.privovio.community.source.remote.service.talk.api.getroomlatestmessages.GetRoomLatestMessages
import java.io.File

/**
 * Talk web
 */
internal interface TalkDataSource {

    /**
     * Get room latest messages
     */
    suspend fun getRoomLatestMessages(
        apiParam: MemberApiParam,
        roomIds: List<Int>,
        status: List<Int>
    ): Result<GetRoomLatestMessages>

    /**
     * Get room beginning messages
     */
    suspend fun getRoomBeginningMessages(
        apiParam: MemberApiParam,
        roomId: Int
    ): Result<GetRoomBeginningMessage>

    /**
     * Get room old message
     */
    suspend fun getRoomOldMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        messageId: Long
    ): Result<List<Message>>

    /**
     * Get [GetStickers]
     */
    suspend fun getStickers(): Result<GetStickers>

    /**
     * Upload sticker
     */
    suspend fun uploadSticker(
        apiParam: MemberApiParam,
        roomId: Int,
        url: String
    ): Result<Unit>

    /**
     * upload message
     */
    suspend fun uploadMessage(
        apiParam: MemberApiParam,
        roomId: Int,
        message: String
    ): Result<Unit>

    /**
     * upload image
     */
    suspend fun uploadImage(
        apiParam: MemberApiParam,
        roomId: Int,
        image: File,
        thumbnail: File
    ): Result<Unit>

    /**
     * join the chat room
     */
    suspend fun joinRoom(
        apiParam: MemberApiParam,
        roomId: Int,
        canInvite: Boolean?
    ): Result<Unit>

    /**
     * check the auth of room
     */
    suspend fun checkRoomAuth(
        apiParam: MemberApiParam,
        roomId: Int
    ): Result<CheckRoomAuth>

    /**
     * Get live viewer quantity
     */
    suspend fun getLiveViewerQuantity(
        apiParam: MemberApiParam,
        videoUrl: String
    ): Result<GetLiveViewerQuantity>
}
