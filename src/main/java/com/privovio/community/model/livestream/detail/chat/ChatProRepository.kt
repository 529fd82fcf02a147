/*
 * Backs a live-stream chat room by turning server data into ShowMessage lists. initRoom checks
 * access, joins if needed, sets hasConnect and loads the opening messages. fetchNewMessages starts
 * a producer that keeps polling for the latest messages and sends each Result on a channel;
 * fetchOldMessages loads earlier history. Every raw message goes through the shared lazy builder
 * on the operator dispatcher, and the list returned to callers is the one chatManager.mergeList
 * produces. statusCode is shared state: the caller sets it, each poll replaces it with the
 * server's value, and the next poll sends that value back.
 */
package com.privovio.community.model.livestream.detail.chat

import android.net.Uri
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.source.remote.service.talk.api.getroombeginningmessage.GetRoomBeginningMessage
import com.privovio.community.variable.livestream.ShowMessage
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce

internal class ChatProRepository(
    private val photoUploadHelper: PhotoUploadHelper,
    private val talkDataSource: TalkDataSource,
    override var statusCode: Int,
    override var hasConnect: Boolean = false,
    private val chatManager: ChatManager = ChatManager(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ChatRepository {

    /**
     * Built on first use and shared by the opening, polling and history paths; a message for which
     * build returns null is dropped.
     */
    private val messageBuilder by lazy {
        ShowMessage.Builder()
    }

    override suspend fun initRoom(
        apiParam: MemberApiParam,
        roomId: Int
    ): Result<List<ShowMessage>> = withContext(ioDispatcher) {
        // If the auth check fails, no join or fetch happens and hasConnect is left as it was.
        val auth = talkDataSource.checkRoomAuth(apiParam, roomId).getOrElse {
            return@withContext Result.failure<List<ShowMessage>>(it)
        }
        // 尚未加入或沒有權限時先加入聊天室
        if (auth.isJoin != true || auth.hasAuth != true) {
            talkDataSource.joinRoom(apiParam, roomId, null).getOrElse {
                return@withContext Result.failure<List<ShowMessage>>(it)
            }
        }
        // Set only after auth and any join succeed, and before the opening fetch, so it stays true
        // even if that fetch fails.
        hasConnect = true
        val beginningMessages = talkDataSource.getRoomBeginningMessages(apiParam, roomId)
        dealInitMessageResult(beginningMessages)
    }

    private suspend fun dealInitMessageResult(
        result: Result<GetRoomBeginningMessage>
    ): Result<List<ShowMessage>> {
        // Additional messages go into the list before last messages, and mergeList receives them
        // in that order.
        return withContext(operatorDispatcher) {
            val beginningMessage = result.getOrElse {
                return@withContext Result.failure<List<ShowMessage>>(it)
            }
            val messages = mutableListOf<ShowMessage>()
            beginningMessage.additionalMessages?.forEach {
                messageBuilder.build(it)?.run {
                    messages += this
                }
            }
            beginningMessage.lastMessages?.forEach {
                messageBuilder.build(it)?.run {
                    messages += this
                }
            }
            chatManager.mergeList(messages)
        }
    }

    override fun fetchNewMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        scope: CoroutineScope,
        statusCode: Int
    ): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>> {
        // Stored before the producer starts, so the first poll sends the caller's code.
        this.statusCode = statusCode
        return scope.fetchNewMessages(apiParam, roomId)
    }

    override fun CoroutineScope.fetchNewMessages(
        apiParam: MemberApiParam,
        roomId: Int
    ): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>> = produce(
        context = ioDispatcher
    ) {
        // The first poll runs with no wait, and its result is sent at once.
        var result = fetchLatestMessages(
            apiParam, roomId, statusCode
        )
        send(result)

        // Runs until the scope is cancelled. send on a default produce channel suspends until the
        // consumer receives, so polling keeps pace with the reader.
        while (true) {
            // 無法連線時稍待再重新取得
            when (result.exceptionOrNull()) {
                is UnknownHostException -> {
                    delay(DEFAULT_DELAY_TIME)
                }
            }

            result = fetchLatestMessages(
                apiParam, roomId, statusCode
            )
            send(result)
        }
    }

    /**
     * 取得最新訊息
     *
     * @param apiParam Api 基本參數
     * @param roomId 聊天室 id
     * @param statusCode 狀態碼
     *
     * @return Result<Pair<Int, List<ShowMessage>>> 成功會回傳
     *
     * * Int : 線上人數
     * * List<ShowMessage> : 聊天室尚未加入儲列的訊息
     *
     */
    private suspend fun fetchLatestMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        statusCode: Int
    ): Result<Pair<Int, List<ShowMessage>>> {
        return withContext(ioDispatcher) {
            val roomIds = listOf(roomId)
            val stateCodes = listOf(statusCode)
            talkDataSource
                .getRoomLatestMessages(apiParam, roomIds, stateCodes)
                .mapCatching {
                    // A null list fails through requireNotNull, and an empty list fails because
                    // first() throws; mapCatching turns both into a failed Result.
                    val roomInfo = kotlin.requireNotNull(
                        it.roomInfos?.first()
                    ) { "No Target ChatRoom info. $roomId" }
                    val messages = roomInfo.unReadMessages ?: emptyList()
                    // The server's code replaces the stored one, and a missing code becomes 0; the
                    // next poll in the loop reads this property.
                    this@ChatProRepository.statusCode = roomInfo.statusCode ?: 0
                    val onlineNumber = roomInfo.onlineMemberCount ?: 0

                    // 取得尚未加入儲列的訊息
                    val showMessages = withContext(operatorDispatcher) {
                        messages.mapNotNull { message -> messageBuilder.build(message) }
                    }

                    /**
                     * mergeList 可能遇到異常, 但不會發送該異常
                     */
                    val mergeMessages = chatManager.mergeList(showMessages).getOrDefault(emptyList())
                    // The online count comes first. If the merge fails, the Result is still a
                    // success, carrying the count and an empty list.
                    onlineNumber to mergeMessages
                }
        }
    }

    override suspend fun fetchOldMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        oldMessageId: Long
    ): Result<List<ShowMessage>> = withContext(ioDispatcher) {
        // A fetch failure is passed on unchanged; on success the built messages are merged and
        // mergeList's Result is returned.
        talkDataSource.getRoomOldMessages(apiParam, roomId, oldMessageId).fold({ roomOldMessages ->
            val oldMessages = withContext(operatorDispatcher) {
                roomOldMessages.mapNotNull { message -> messageBuilder.build(message) }
            }
            chatManager.mergeList(oldMessages)
        }, {
            Result.failure(it)
        })
    }

    override suspend fun sendText(apiParam: MemberApiParam, roomId: Int, text: String): Result<Unit> {
        return withContext(ioDispatcher) {
            talkDataSource.uploadMessage(apiParam, roomId, text)
        }
    }

    override suspend fun sendSticker(apiParam: MemberApiParam, roomId: Int, stickerUrl: String): Result<Unit> {
        return withContext(ioDispatcher) {
            talkDataSource.uploadSticker(apiParam, roomId, stickerUrl)
        }
    }

    override suspend fun sendImage(apiParam: MemberApiParam, roomId: Int, imageUri: Uri): Result<Unit> {
        return withContext(ioDispatcher) {
            // The two parts of the pair from dealImageUri become the last two upload arguments; if
            // processing fails, no upload is made.
            photoUploadHelper.dealImageUri(imageUri).fold({
                talkDataSource.uploadImage(apiParam, roomId, it.first, it.second)
            }, {
                Result.failure(it)
            })
        }
    }

    companion object {
        /**
         * Wait in milliseconds before polling again after an UnknownHostException.
         */
        private const val DEFAULT_DELAY_TIME = 3000L // 3s
    }
}
