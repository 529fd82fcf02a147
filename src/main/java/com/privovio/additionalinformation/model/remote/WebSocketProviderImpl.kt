/*
 * Wraps an OkHttp WebSocket in RxJava streams and opens, closes and reconnects it according to how
 * many subscribers are listening. The nested listener pushes every socket callback into one
 * PublishProcessor, and two shared Flowables read from it. Only `event` has lifecycle hooks: its
 * first subscriber starts a short coroutine wait and then a connect, each Open or Closed event
 * updates `state` and the active socket, and the last cancel schedules a delayed disconnect.
 * Reconnect and disconnect are one-shot timers on the Rx scheduler, and each new one disposes both
 * pending timers so at most one is waiting. Outgoing subscribe and unsubscribe actions are
 * serialized to JSON and sent on the current socket.
 */
package com.privovio.additionalinformation.model.remote

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.privovio.additionalinformation.ext.toMemoryPosition
import com.privovio.additionalinformation.model.json.JsonParser
import io.reactivex.BackpressureOverflowStrategy
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

class WebSocketProviderImpl(private val param: Param) :
    IWebSocketProvider {
    /**
     * The socket whose Closed events count: the close handler compares each event's socket with
     * this reference, so events from a replaced or closed socket are ignored.
     */
    @Volatile
    @VisibleForTesting
    internal var activeWebSocketClient: WebSocket? = null
    /**
     * Pending timer that calls checkAndConnect; it is disposed whenever a new reconnect,
     * disconnect or connect check begins.
     */
    @set:VisibleForTesting
    @get:VisibleForTesting
    var reconnectDisposable: Disposable? = null
        private set
    @set:VisibleForTesting
    @get:VisibleForTesting
    var disconnectDisposable: Disposable? = null
        private set

    /**
     * Single entry point for socket events; the listener is given this processor in init, and both
     * public streams subscribe to it.
     */
    @get:VisibleForTesting
    internal val eventProcessor = PublishProcessor.create<WebSocketEvent>()

    /**
     * Runs the delayed subscriber check; it is cancelled on the last unsubscribe and on release,
     * so it is replaced on demand rather than reused.
     */
    private var operatorScope: CoroutineScope =
        CoroutineScope(param.dispatcher + SupervisorJob())

    @VisibleForTesting
    internal fun getOperatorScope(): CoroutineScope {
        // Locked so two threads that both find the scope cancelled create only one replacement.
        synchronized(this) {
            if (!operatorScope.isActive) {
                operatorScope = CoroutineScope(param.dispatcher + SupervisorJob())
            }
            return operatorScope
        }
    }

    /**
     * Written from the event stream, disconnect and the RxJava timer threads, hence volatile; it
     * starts as CLOSE_COMPLETE, so the first connect check always opens a socket.
     */
    @Volatile
    override var state: IWebSocketProvider.ConnectState = IWebSocketProvider.ConnectState.CLOSE_COMPLETE

    private val _event by lazy {
        // Built lazily so eventProcessor is already wired to the listener before the chain is
        // first used.
        eventProcessor
            .toSerialized()
            //背壓防呆
            .onBackpressureBuffer(
                Flowable.bufferSize().toLong(),
                null,
                BackpressureOverflowStrategy.DROP_OLDEST
            )
            .buffer(1)
            .map {
                // buffer(1) always yields one-element lists, so this just passes each event on by
                // itself.
                it[0]
            }
            .let {
                debugLogWebSocketEvent(it)
            }
            .doOnSubscribe {
                // Because of share() below, this runs only when the first subscriber attaches, not
                // once per subscriber.
                onSubscribe()
            }
            .doOnNext { data: WebSocketEvent ->

                if (data is WebSocketEvent.Open) {
                    state = IWebSocketProvider.ConnectState.OPEN
                    return@doOnNext
                }

                // Trace: if disconnect() closed socket A, it already set activeWebSocketClient to
                // null, so A's later Closed event fails this comparison and triggers no state
                // change or reconnect.
                if (data is WebSocketEvent.Closed) {
                    val isFailure = data is WebSocketEvent.Closed.Failure

                    //如果是失敗狀態而且是此websocket 則重連
                    if (data.webSocket == activeWebSocketClient) {
                        // Only the active socket's close sets the state; an old socket's late
                        // close leaves the open one's state as it is.
                        state = when (data) {
                            is WebSocketEvent.Closed.Failure ->
                                IWebSocketProvider.ConnectState.CLOSE_FAILURE
                            is WebSocketEvent.Closed.Complete ->
                                IWebSocketProvider.ConnectState.CLOSE_COMPLETE
                        }
                        activeWebSocketClient = null
                        // A failure reconnects only while something still subscribes to the
                        // processor; either shared stream counts, since both subscribe to
                        // eventProcessor.
                        if (isFailure && eventProcessor.hasSubscribers()) {
                            reconnect()
                        }
                    }
                    return@doOnNext
                }
            }
            .doOnCancel {
                // Runs when the last subscriber leaves: cancelling the scope stops a pending
                // onSubscribe retry, and the socket is kept open for WAIT_CLOSE_TIME_SPAN seconds
                // in case someone subscribes again.
                getOperatorScope().cancel()
                waitThenDisconnect()
            }
            //多播來源資料
            .share()
    }

    init {
        param.webSocketListener.eventProcessor = this.eventProcessor
    }

    override val event: Flowable<WebSocketEvent>
        get() = _event

    /**
     * Same buffering as `event` but without the connect, state and disconnect side effects, so
     * subscribing here neither opens nor keeps a socket.
     */
    private val _subscriptionEvent = eventProcessor
        .toSerialized()
        //背壓防呆
        .onBackpressureBuffer(
            Flowable.bufferSize().toLong(),
            null,
            BackpressureOverflowStrategy.DROP_OLDEST
        )
        .buffer(1)
        .map {
            it[0]
        }
        //多播來源資料
        .share()

    override val subscriptionEvent: Flowable<WebSocketEvent>
        get() = _subscriptionEvent

    private fun checkAndConnect() {
        if (DEBUG_EVENT) {
            Log.d(TAG, "checkAndConnect")
        }
        // Disposing both timers makes this call replace any pending reconnect or delayed
        // disconnect, so a resubscribe within the wait keeps the existing socket.
        reconnectDisposable?.dispose()
        disconnectDisposable?.dispose()

        val webSocketClient = activeWebSocketClient
        if (webSocketClient == null) {
            connect()
        } else if (!state.isConnected()) {
            connect()
        }
    }

    private fun connect() {
        if (DEBUG_EVENT) {
            Log.d(TAG, "Connect")
        }

        //開啟連線
        activeWebSocketClient =
            param.webSocketFactory.newWebSocket(param.request, param.webSocketListener)
    }

    /**
     * 重新連線
     */
    @VisibleForTesting
    internal fun reconnect() {
        if (DEBUG_EVENT) {
            Log.d(TAG, "ReConnect")
        }
        reconnectDisposable?.dispose()
        disconnectDisposable?.dispose()

        // After a failure, waits RECONNECT_TIME_SPAN (10) seconds on param.scheduler and then
        // checks again, so a repeatedly failing server is retried once per interval.
        reconnectDisposable = io.reactivex.Completable.timer(
            RECONNECT_TIME_SPAN,
            TimeUnit.SECONDS,
            param.scheduler
        ).subscribe {
            checkAndConnect()
        }
    }

    @VisibleForTesting
    internal fun waitThenDisconnect() {
        if (DEBUG_EVENT) {
            Log.d(TAG, "WaitThenDisconnect")
        }
        reconnectDisposable?.dispose()
        disconnectDisposable?.dispose()

        // Replaces any pending reconnect, so a socket that failed after the last unsubscribe is
        // not reopened.
        disconnectDisposable =
            io.reactivex.Completable.timer(WAIT_CLOSE_TIME_SPAN, TimeUnit.SECONDS, param.scheduler)
                .subscribe {
                    disconnect()
                }
    }

    @VisibleForTesting
    private fun disconnect() {
        if (DEBUG_EVENT) {
            Log.d(TAG, "DisConnect")
        }
        // Does nothing when there is no active socket; clearing the reference here makes the
        // socket's own later Closed event be ignored.
        activeWebSocketClient?.let {
            it.close(CLOSING_CODE_LEAVING, "")
            state = IWebSocketProvider.ConnectState.CLOSE_COMPLETE
            activeWebSocketClient = null
        }
    }

    override val processor: FlowableProcessor<WebSocketEvent>
        get() = eventProcessor

    @VisibleForTesting
    internal fun onSubscribe() {
        // Retries every DEFAULT_WAIT_CONSTRUCTING_TIME milliseconds until the processor has a
        // subscriber, then connects; cancelling the scope ends the loop.
        getOperatorScope().launch {
            //確保已被訂閱
            delay(DEFAULT_WAIT_CONSTRUCTING_TIME)
            if (eventProcessor.hasSubscribers()) {
                checkAndConnect()
            } else {
                onSubscribe()
            }
        }
    }

    //region action
    override fun subscribe(
        subscribeChannel: ISubscribeChannel,
        value: String
    ): Boolean {
        if (DEBUG_EVENT) {
            Log.d(TAG, "subscribe: ${subscribeChannel.dataType}")
        }
        return send(Action.SubscribeData(subscribeChannel, value))
    }

    override fun unsubscribe(
        subscribeChannel: ISubscribeChannel,
        value: String
    ): Boolean {
        if (DEBUG_EVENT) {
            Log.d(TAG, "unsubscribe: ${subscribeChannel.dataType}")
        }
        return send(Action.UnsubscribeData(subscribeChannel, value))
    }

    private fun send(action: IAction): Boolean {
        // The action's request object is turned into JSON text before sending.
        return sendMessage(param.jsonParser.toJson(action.getRequest()))
    }

    private fun sendMessage(text: String): Boolean {
        // Returns false when no socket is active; OkHttp's send also returns false once the socket
        // is closing or its outgoing queue is full.
        val isSendSuccess = activeWebSocketClient?.send(text) ?: false
        if (DEBUG_EVENT) {
            Log.d(TAG, "isSendSuccess: $isSendSuccess send: $text")
        }
        return isSendSuccess
    }
    //endregion

    override fun release() {
        // Disposes both timers first, so no scheduled reconnect or disconnect runs after release.
        disconnectDisposable?.dispose()
        reconnectDisposable?.dispose()
        getOperatorScope().cancel()
        if (state.isConnected()) {
            disconnect()
        }
    }

    /**
     * Forwards OkHttp callbacks into the processor as WebSocketEvent values; before eventProcessor
     * is set, events are dropped.
     */
    open class WebSocketListener : okhttp3.WebSocketListener() {
        var eventProcessor: FlowableProcessor<WebSocketEvent>? = null

        override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
            sendEvent(WebSocketEvent.Open(webSocket))
        }

        override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
            sendEvent(WebSocketEvent.Message(webSocket, text))
        }

        override fun onFailure(
            webSocket: okhttp3.WebSocket,
            t: Throwable,
            response: Response?
        ) {
            sendEvent(WebSocketEvent.Closed.Failure(webSocket, t, response))
        }

        override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
            // Answers the server's close handshake with code 1000 and the server's reason; the
            // final Complete event comes later from onClosed.
            webSocket.close(CLOSING_CODE_LEAVING, reason)
        }

        override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
            sendEvent(WebSocketEvent.Closed.Complete(webSocket, code, reason))
        }

        protected fun sendEvent(webSocketEvent: WebSocketEvent) {
            if (WS_REALTIME_DEBUG) {
                logRealTime(webSocketEvent)
            }
            // Called on OkHttp's thread, which is why the streams above read the processor through
            // toSerialized().
            eventProcessor?.onNext(webSocketEvent)
        }

        private fun logRealTime(event: WebSocketEvent) {
            if (event is WebSocketEvent.Message) {
                Log.d(
                    REALTIME_TAG,
                    "${event.webSocket.toMemoryPosition()} ${event.javaClass.simpleName} event: ${event.data}"
                )
            } else if (event is WebSocketEvent.Open || event is WebSocketEvent.Closed.Complete || event is WebSocketEvent.Closed.Failure) {
                Log.d(
                    REALTIME_TAG,
                    "${event.webSocket.toMemoryPosition()} ${event.javaClass.simpleName}"
                )
            }
        }
    }

    companion object {

        //連線失敗後，等待此秒數再重新連線
        @VisibleForTesting
        const val RECONNECT_TIME_SPAN = 10L

        //解除訂閱後，持續連接30秒，確保如果再訂閱，資料不用重新取得
        @VisibleForTesting
        const val WAIT_CLOSE_TIME_SPAN = 30L

        /**
         * Milliseconds, because coroutine delay() takes milliseconds.
         */
        @VisibleForTesting
        const val DEFAULT_WAIT_CONSTRUCTING_TIME = 50L
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        const val CLOSING_CODE_LEAVING = 1000
        const val WEBSOCKET_AUTHORIZATION_KEY = "Authorization"

        /**
         * Plain private fields set to false here, so all debug logging is off unless these values
         * are changed.
         */
        private var DEBUG_EVENT = false
        private var IS_LOG_MESSAGE_EVENT = false
        private var WS_REALTIME_DEBUG = false

        private const val TAG = "WsV2DebugRx"
        private const val REALTIME_TAG = "WsV2RealDebugRx"
    }

    //region debug

    @VisibleForTesting
    internal fun debugLogWebSocketEvent(source: Flowable<WebSocketEvent>): Flowable<WebSocketEvent> {
        // Chooses the logging wrapper from the flags: with only DEBUG_EVENT, Open and Closed are
        // logged; adding IS_LOG_MESSAGE_EVENT also logs Message payloads; with neither flag the
        // source is returned unchanged.
        return if (DEBUG_EVENT && IS_LOG_MESSAGE_EVENT) {
            source.doOnNext { event ->
                if (event is WebSocketEvent.Message) {
                    logRealMessage(event)
                } else if (event is WebSocketEvent.Open) {
                    logStatus(event)
                } else if (event is WebSocketEvent.Closed) {
                    logStatus(event)
                }
            }
        } else if (DEBUG_EVENT) {
            source.doOnNext { event ->
                if (event is WebSocketEvent.Open) {
                    logStatus(event)
                } else if (event is WebSocketEvent.Closed) {
                    logStatus(event)
                }
            }
        } else if (IS_LOG_MESSAGE_EVENT) {
            source.doOnNext { event ->
                if (event is WebSocketEvent.Message) {
                    logRealMessage(event)
                }
            }
        } else {
            source
        }
    }

    private fun logStatus(event: WebSocketEvent.Open) {
        Log.d(TAG, "${event.webSocket.toMemoryPosition()} ${event.javaClass.simpleName}")
    }

    private fun logStatus(event: WebSocketEvent.Closed) {
        Log.d(TAG, "${event.webSocket.toMemoryPosition()} ${event.javaClass.simpleName}")
    }

    private fun logRealMessage(event: WebSocketEvent.Message) {
        Log.d(
            TAG,
            "${event.webSocket.toMemoryPosition()} ${event.javaClass.simpleName} event: ${event.data}"
        )
    }
    //endregion

    data class Param(
        val webSocketFactory: WebSocket.Factory,
        val request: Request,
        val jsonParser: JsonParser,
        val webSocketListener: WebSocketListener = WebSocketListener(),
        val dispatcher: CoroutineDispatcher = Dispatchers.Default,
        val scheduler: Scheduler = Schedulers.computation(),
    )
}
