/*
 * Keeps one OkHttp WebSocket connection, reached through the lazy instance, which starts
 * connecting as soon as it is built. The listener drives the flow: onOpen marks the socket usable
 * and sends CheckAuth, a successful CheckAuthResult sends every recorded channel in one SubChannel
 * message, and update actions are parsed and passed to the WebSocketResult callback. Both classes
 * share canSendRequest, the channel lists and the reconnect counter. Each new socket gets a fresh
 * listener, and the old listener is cancelled.
 */
package com.privovio.kotlinbackendlib.WebSocket

import android.util.Log
import com.privovio.kotlinbackendlib.Response.ColumnRowResponse
import com.privovio.kotlinbackendlib.WebSocket.Variable.CheckAuthResult
import com.privovio.kotlinbackendlib.WebSocket.Variable.SubChannelResult
import com.privovio.kotlinbackendlib.WebSocket.Variable.UnSubChannelResult
import com.privovio.kotlinbackendlib.WebSocket.Variable.WebSocketResponse
import com.privovio.kotlinbackendlib.WebSocket.Variable.WebSocketResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketImplement {
    private class UserAuth(
        val AppId: Int,
        val Guid: String,
        val AuthToken: String
    )

    /**
     * Null until checkUserAuth; while null, nothing is sent on open, so no subscriptions follow.
     */
    private var mUserAuth: UserAuth? = null
    /**
     * Every channel passed to subChannel, kept while offline and resent in full after each
     * successful auth; duplicates are not filtered.
     */
    val mSubChannels: MutableList<String>
    /**
     * Channels whose UnsubChannelResult has not arrived yet; emptied whenever connect builds a new
     * socket.
     */
    val mUnsubChannels: MutableList<String>
    private var mResultEventDealer: WebSocketResult? = null

    private var reConnectCount = 0

    private var mWebSocketClient: WebSocket
    private val SIGNAL_STATUS = "SignalStatus"
    private val INSTANT_GROUP = "InstantGroup"
    private val TAG: String = "WebSocket"

    /**
     * Set true only by onOpen and false by closeEventHandle; while false, sends call connect
     * instead.
     */
    var canSendRequest: Boolean = false //可否發送WebSocket Request
    private var mWebSocketListener: MyWebSocketListener

    val staticOKHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectionSpecs(mutableListOf(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
            .build()

    companion object {
        const val FailureCode = 999
        const val UserSelfDisconnect = 1000
        const val RECONNECT_COUNTMAX = 3
        // Read at each socket creation, so it must be changed before instance is first accessed to
        // affect the first connection.
        var URL = "wss://www.stockapp.example:8088"
        val instance: WebSocketImplement by lazy { WebSocketImplement() }
    }

    /**
     * True until the first onOpen and again after disconnect; while true, close and failure events
     * never reconnect.
     */
    private var isActivityNotOnScreen: Boolean = true

    /**
     * Must stay below the initializers above, which run first in source order;
     * createWebSocketClient reads staticOKHttpClient and cancels the listener assigned here.
     */
    init {
        mSubChannels = mutableListOf()
        mUnsubChannels = mutableListOf()
        mWebSocketListener = MyWebSocketListener(this)
        mWebSocketClient = createWebSocketClient()
    }

    //可發送時送出Request,否則重新連線
    private fun sendStringRequest(request: String) {
        // When not connected the request is dropped, not queued; only auth and the subscription
        // list go out after the new socket opens.
        if (canSendRequest) {
            mWebSocketClient.send(request)
        } else {
            connect()
        }
    }

    private fun checkAuth() {
        mUserAuth?.let {
            val authContent = "CheckAuth ${it.AppId},${it.Guid},${it.AuthToken}"
            sendStringRequest(authContent)
        }
    }

    /**
     * The channel is recorded either way, so the next successful auth includes it in the batched
     * SubChannel message.
     */
    private fun subChannel(channel: String) {
        val subChannelRequest = "SubChannel $channel"
        if (canSendRequest) {
            mSubChannels.add(channel)
            sendStringRequest(subChannelRequest)
        } else {
            mSubChannels.add(channel)
        }
    }

    /**
     * While not connected this does nothing, and the channel stays in mSubChannels.
     */
    private fun unSubChannel(channel: String) {
        val unSubChannelRequest = "UnsubChannel $channel"
        if (canSendRequest) {
            mSubChannels.remove(channel)
            mUnsubChannels.add(channel)
            sendStringRequest(unSubChannelRequest)
        }
    }

    /**
     * Reached only after disconnect; with two pending unsubscribes, only the second confirmation
     * closes the socket.
     */
    private fun isUnSubChannelFinish(channel: String) {
        mUnsubChannels.remove(channel)
        if (mUnsubChannels.isNotEmpty()) return
        if (canSendRequest)
            closeWebSocket()
    }

    //註冊WS頻道
    fun registerInstantChannel(settingId: Int) {
        val registerChannelName = INSTANT_GROUP + "_" + settingId
        subChannel(registerChannelName)
    }

    fun registerSignalChannel(settingId: Int) {
        // For settingId 5 this gives SignalStatus_5; unregistering must build the identical
        // string.
        val registerChannelName = "${SIGNAL_STATUS}_${settingId}"
        subChannel(registerChannelName)
    }

    //取消註冊頻道
    fun unregisterInstantChannel(settingId: Int) {
        val unRegisterChannelName = "${INSTANT_GROUP}_$settingId"
        unSubChannel(unRegisterChannelName)
    }

    fun unregisterSignalChannel(settingId: Int) {
        val unregisterChannelName = "${SIGNAL_STATUS}_$settingId"
        unSubChannel(unregisterChannelName)
    }

    //監聽主機訊息
    fun setOnResult(resultEvent: WebSocketResult) {
        // The current listener uses the callback now; mResultEventDealer is copied into listeners
        // created on reconnect.
        mResultEventDealer = resultEvent
        mWebSocketListener.mResultEvent = resultEvent
    }

    //驗證使用者
    fun checkUserAuth(appId: Int, guid: String, authToken: String) {
        // If the socket is not open yet, this ends in connect and onOpen sends the stored
        // credentials.
        mUserAuth = UserAuth(appId, guid, authToken)
        checkAuth()
    }

    //重新連線 最大後設定次數,進入close event
    private fun reConnect(reason: String) {
        // Counts 0, 1 and 2 each call connect and increment; the next close at count 3 reports
        // onClose instead, and onOpen resets the count.
        when (reConnectCount) {
            RECONNECT_COUNTMAX -> {
                //達到最大連線次數 關閉連線
                mResultEventDealer?.onClose(reason)
                return
            }
            else -> {
                connect()
                reConnectCount++
            }
        }
    }

    //頻道訂閱以及程序重置
    fun connect() {
        Log.d(TAG, "WSConnected")
        // Does nothing while a socket is usable; otherwise the old socket is cancelled, pending
        // unsubscribes are cleared and a new socket is built.
        if (!canSendRequest) {
            mWebSocketClient.cancel()
            mUnsubChannels.clear() //清除頻道名
            mWebSocketClient = createWebSocketClient()
        }
    }

    //關閉中斷連線
    fun disconnect() {
        // Returns early before the first onOpen and after an earlier call; setting the flag first
        // keeps closeEventHandle from reconnecting after this close.
        if (isActivityNotOnScreen) return
        isActivityNotOnScreen = true
        Log.d(TAG, "Disconnect")
        closeWebSocket()
    }

    private fun closeWebSocket() {
        mWebSocketClient.close(UserSelfDisconnect, "連線斷線")
    }

    private fun createWebSocketClient(): WebSocket {
        // Cancelling the previous listener first makes closeEventHandle ignore late events from
        // the replaced socket.
        mWebSocketListener.cancel() //取消Listener Event註冊
        mWebSocketListener = MyWebSocketListener(this)
        mWebSocketListener.mResultEvent = mResultEventDealer
        return staticOKHttpClient.newWebSocket(Request.Builder().url(URL).build(), mWebSocketListener)
    }

    class MyWebSocketListener(val webSocketClient: WebSocketImplement) : WebSocketListener() {
        var mResultEvent: WebSocketResult? = null //註冊監聽事件
        /**
         * Volatile because cancel runs on the caller's thread while OkHttp callbacks read it on
         * OkHttp threads.
         */
        @Volatile
        private var isCancelled = false

        private val TAG = "WebSocket/OnM"
        private val ERROR_TAG = "WebSocket/Error"

        private val gsonParser: Gson = Gson()

        //方便將json轉換成物件的函數
        private fun <Result> parseJson(json: String, classType: Class<Result>): Result {
            return gsonParser.fromJson(json, classType)
        }

        private fun <Result> parseJson(jsonObject: JsonObject, classType: Class<Result>): Result {
            return gsonParser.fromJson(jsonObject, classType)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            Log.d(TAG, response.message)
            // Must be true before checkAuth below, or the auth request would call connect instead
            // of being sent.
            webSocketClient.canSendRequest = true
            webSocketClient.isActivityNotOnScreen = false
            webSocketClient.reConnectCount = 0 //確認連接後重置連接次數
            mResultEvent?.onConnect()
            //向伺服器發送Auth
            webSocketClient.checkAuth()
        }

        //把資料轉換成物件後傳遞
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            Log.d("OnMessage", text)
            if (text.isEmpty() || text.isBlank()) return
            val result = parseJson(text, WebSocketResponse::class.java)
            Log.d(TAG, result.action)
            when (result.action) {
                "CheckAuthResult" -> {
                    result.data?.let {
                        val checkAuthResult = parseJson(it, CheckAuthResult::class.java)
                        // A refused auth only logs the error; no subscriptions are sent and the
                        // socket stays open.
                        if (checkAuthResult.hasAuth) {
                            if (webSocketClient.mSubChannels.isEmpty())
                                return
                            // With [InstantGroup_5, SignalStatus_7] the server receives
                            // "SubChannel InstantGroup_5,SignalStatus_7".
                            groupSendSubChannelList(webSocketClient.mSubChannels)
                        } else
                            Log.d(ERROR_TAG, checkAuthResult.error?.message.toString())
                    }
                }
                "SubChannelResult" -> {
                    result.data?.let {
                        val subChannelResult = parseJson(it, SubChannelResult::class.java)
                        Log.d(TAG, subChannelResult.channelName.toString())
                    }
                }
                "UnsubChannelResult" -> {
                    result.data?.let {
                        val unSubChannelResult = parseJson(it, UnSubChannelResult::class.java)
                        Log.d(TAG, unSubChannelResult.channelName.toString())
                        // After disconnect, confirmations count down toward closing the socket;
                        // otherwise the channel is only removed from the pending list.
                        if (webSocketClient.isActivityNotOnScreen) {
                            //Determine whether WebSocket closed!!
                            unSubChannelResult.channelName?.let { channelName -> webSocketClient.isUnSubChannelFinish(channelName) }
                        } else {
                            webSocketClient.mUnsubChannels.remove(unSubChannelResult.channelName)
                        }
                    }
                }
                //執行頻道控制函數
                "UpdateInstant_6",
                "UpdateInstant_3",
                "UpdateInstant_10",
                "UpdateInstant_8",
                "UpdateInstant_9",
                "UpdateInstant_4",
                "UpdateInstant_5",
                "UpdateInstant_7",
                "UpdateInstant_21",
                "UpdateInstant_24",
                "UpdateInstant_15",
                "UpdateInstant_14",
                "UpdateSignal_19",
                "UpdateInstant_22",
                "UpdateInstant_11",
                "UpdateInstant_12",
                "UpdateInstant_13",
                "UpdateSignal_17",
                "UpdateSignal_13" -> {
                    // The action name goes with the parsed rows so the receiver can tell which
                    // update arrived.
                    result.data?.let {
                        val messageResponse = parseJson(it, ColumnRowResponse::class.java)
                        mResultEvent?.onMessage(result.action, messageResponse)
                    }
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            Log.d(TAG, "Closing $reason, Code: $code")
            // Answers the server's close with the same code and reason on the socket currently
            // held by the outer instance.
            webSocketClient.mWebSocketClient.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            Log.d(TAG, "CloseReason $reason Code: $code")
            closeEventHandle(code, reason)
        }

        //連線失敗視同以FailureCode關閉
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Log.d(ERROR_TAG, "${response?.message ?: "Null"}")
            // Treated like a close with FailureCode 999; the reason is "Null" when there is no
            // HTTP response.
            closeEventHandle(FailureCode, response?.message ?: "Null")
        }

        //封裝處裡,重連動作然後從socket關閉事件回傳主頁面
        private fun closeEventHandle(code: Int, reason: String) {
            Log.d(TAG, "Code $code, Reason: $reason")
            // Returning before touching canSendRequest keeps a replaced socket's late close from
            // marking the current socket unusable.
            if (isCancelled) return
            webSocketClient.canSendRequest = false
            if (webSocketClient.isActivityNotOnScreen) return
            webSocketClient.reConnect(reason)
        }

        //發送WS封包的字串
        private fun groupSendSubChannelList(channels: MutableList<String>) {
            val messageBuilder = StringBuilder("SubChannel ")
            var isFirst = true
            channels.forEach {
                if (isFirst)
                    isFirst = false
                else
                    messageBuilder.append(",")

                messageBuilder.append(it)
            }
            webSocketClient.sendStringRequest(messageBuilder.toString())
        }

        fun cancel() {
            // Dropping the callback stops the replaced socket's messages from reaching the caller.
            isCancelled = true
            mResultEvent = null
        }
    }
}
