package com.privovio.community.model.livestream.detail.chat

import android.net.Uri
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.livestream.ShowMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * 聊天室功能
 */
interface ChatRepository {

    /**
     * 連接後是否可以接收到websocket資訊
     */
    var hasConnect: Boolean

    /**
     * 聊天室的等級。
     *
     * @see [initRoom]
     */
    var statusCode: Int

    /**
     * 連上聊天室
     *
     * @param apiParam 認證資料
     * @param roomId 聊天室ID
     *
     * @return 回傳當前三天聊天室訊息
     */
    suspend fun initRoom(
        apiParam: MemberApiParam,
        roomId: Int,
    ): Result<List<ShowMessage>>

    /**
     * 抓歷史訊息 (上一頁三天前)
     *
     * @param oldMessageId 上一頁起始訊息ID
     * @return 回傳歷史訊息。
     */
    suspend fun fetchOldMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        oldMessageId: Long
    ): Result<List<ShowMessage>>

    /**
     * 發送一般文字到聊天室
     *
     * @param text 文字訊息
     */
    suspend fun sendText(
        apiParam: MemberApiParam,
        roomId: Int,
        text: String
    ): Result<Unit>

    /**
     * 發送圖片
     *
     * @param imageUri 圖片位置
     */
    suspend fun sendImage(
        apiParam: MemberApiParam,
        roomId: Int,
        imageUri: Uri
    ): Result<Unit>

    /**
     * 發送貼圖
     *
     * @param stickerUrl 貼圖網址位置
     */
    suspend fun sendSticker(
        apiParam: MemberApiParam,
        roomId: Int,
        stickerUrl: String
    ): Result<Unit>

    /**
     * 接收websocket 多人的聊天室訊息.
     *
     * @param roomId 聊天室ID
     *
     * @return 回傳websocket 頻道 訊息，如果有錯誤則回傳Exception，錯誤可能是斷線
     */
    fun fetchNewMessages(
        apiParam: MemberApiParam,
        roomId: Int,
        scope: CoroutineScope,
        statusCode: Int = this.statusCode
    ): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>>


    /**
     * 接收websocket 多人的聊天室訊息.
     *
     * @param roomId 聊天室ID
     *
     * @return 回傳websocket 頻道 訊息，如果有錯誤則回傳Exception，錯誤可能是斷線
     */
    fun CoroutineScope.fetchNewMessages(
        apiParam: MemberApiParam,
        roomId: Int
    ): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>>
}
