/*
 * A base fetcher that receives stock data over an OkHttp WebSocket and leaves message handling to
 * subclasses. start records the receiver, cancels any earlier socket and opens a new one to
 * param.serverUrl, with this object as the listener. OkHttp then calls onOpen, onMessage,
 * onClosing, onClosed and onFailure; each one runs the base listener first and then its matching
 * abstract hook. The message hooks need the receiver recorded by start, so start must run before
 * any message arrives. All instances share one lazily built client.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource

import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.IFetchStockData
import com.privovio.cunstomgroup.model.datasource.OnReceiveRemoteSource
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam
import com.google.gson.Gson

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

abstract class WebSocketSubscribeStockData<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent>() :
    WebSocketListener(), IFetchStockData<T1, T2, T3, T4, T5> {

    /**
     * Holds only the most recent socket: start replaces it and stop cancels it.
     */
    protected lateinit var webSocketClient: WebSocket
    private var latestParam: T3? = null
    protected val gsonParser: Gson = Gson()
    /**
     * This is set only by start. A message that arrives before start throws instead of reaching a
     * receiver.
     */
    protected lateinit var onReceiveProvider: OnReceiveRemoteSource<T5, T2>

    companion object {
        // Built on first use and shared by every instance. Its only allowed connection spec is
        // COMPATIBLE_TLS.
        private val webSocketOkHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectionSpecs(mutableListOf(ConnectionSpec.COMPATIBLE_TLS))
                .build()
        }
    }

    /**
     * Passing this makes the object its own listener, so events for the socket come back to the
     * overrides below.
     */
    private fun createWebSocket(url: String): WebSocket {
        val request = Request.Builder().url(url).build()
        return webSocketOkHttpClient.newWebSocket(request, this)
    }

    override fun start(
        param: T3,
        onReceiveProvider: OnReceiveRemoteSource<T5, T2>
    ) {
        // The receiver is assigned before the socket opens, so it is already in place when the
        // first message can arrive.
        this.onReceiveProvider = onReceiveProvider
        latestParam = param
        // Each call opens a new socket and replaces the reference after cancelling the previous
        // one.
        if (this::webSocketClient.isInitialized) {
            webSocketClient.cancel()
        }
        webSocketClient = createWebSocket(param.serverUrl)
    }

    /**
     * Does nothing before the first start. The receiver stays assigned, and a later start opens a
     * fresh socket.
     */
    override fun stop() {
        if (this::webSocketClient.isInitialized) {
            webSocketClient.cancel()
        }
    }

    //of request and response successfully
    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)

        onOpenReceive(webSocket, response)
    }

    //receive new data
    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        // Without a prior start, this throws IllegalArgumentException instead of passing the
        // message to a hook.
        if (this::onReceiveProvider.isInitialized)
            onNewMessageReceive(webSocket, text, onReceiveProvider)
        else throw IllegalArgumentException("WebSocket non start")
    }

    //receive new data
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        // Binary frames follow the same rule as text frames, but go to the ByteString hook.
        if (this::onReceiveProvider.isInitialized)
            onNewMessageReceive(webSocket, bytes, onReceiveProvider)
        else throw IllegalArgumentException("WebSocket non start")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        // Replies to the peer's close with the same code and reason, which completes the closing
        // handshake before onClosed.
        webSocket.close(code, reason)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        onCloseReceive(webSocket, code, reason)
    }

    //of request and response failure
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        onFailureReceive(webSocket, t, response)
    }

    /**
     * Subclass hooks, each called from its matching listener override after the base
     * implementation. gsonParser is available to them for parsing.
     */
    abstract fun onOpenReceive(webSocket: WebSocket, response: Response)

    abstract fun onNewMessageReceive(
        webSocket: WebSocket,
        text: String,
        onReceiveRemoteSource: OnReceiveRemoteSource<T5, T2>
    )

    /**
     * This overload handles binary frames. Its receiver is the same object start recorded,
     * although the parameter is named differently.
     */
    abstract fun onNewMessageReceive(
        webSocket: WebSocket,
        bytes: ByteString,
        dataSourceProvider: OnReceiveRemoteSource<T5, T2>
    )

    abstract fun onCloseReceive(webSocket: WebSocket, code: Int, reason: String)

    abstract fun onFailureReceive(webSocket: WebSocket, t: Throwable, response: Response?)
}
