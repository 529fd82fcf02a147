/*
 * Wraps chat-room network requests made through the shared Client as RxJava observables, and keeps
 * one cached app chat room whose messages build up across calls. getChatMessages runs a polling
 * loop: a BehaviorRelay holding the room is flat-mapped into either a beginning-messages request
 * or a new-messages request, and each mutated room is fed back into the relay until it is marked
 * to stop polling. Internal subscriptions all go into one CompositeDisposable, which stop and
 * clear empty, and clear also drops the singleton.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.Room
import android.liqi.com.library.cmoney.client.model.RoomNewMessage
import android.liqi.com.library.cmoney.client.model.Stickers
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.cmoney.client.service.requests.DeleteChatMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAllStickersRequest
import android.liqi.com.library.cmoney.client.service.requests.GetHistoryMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.GetNewMessagesRequest
import android.liqi.com.library.cmoney.client.service.requests.GetRoomBeginningMessagesRequest
import android.liqi.com.library.cmoney.client.service.requests.JoinRoomRequest
import android.liqi.com.library.cmoney.client.service.requests.PostMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.PostMessageType
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CMTalkService private constructor() : SharedManager.SharedProtocol {

    internal val client: Client by lazy {
        Client.instance
    }
    /**
     * Shared by every internal subscription, so clearing it ends all running polling loops and
     * background joins at once, not just one.
     */
    val disposable = CompositeDisposable()

    /**
     * Set in init when APIClientManager has a chatRoomID; getChatMessages and getHistoryMessage
     * use it only when its roomID matches the requested one.
     */
    internal var appChatRoom: Room? = null

    companion object {

        private var private_instance: CMTalkService? = null
        /**
         * Creates and registers the instance with SharedManager only when none exists, so after
         * clear resets it the next access builds and registers a fresh one.
         */
        val instance: CMTalkService
            get() {
                if (private_instance == null) {
                    private_instance =
                        CMTalkService()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }
    }

    init {
        APIClientManager.sharedManager.chatRoomID?.let {
            this.appChatRoom = Room(it)
        }
    }

    /**
     * CompositeDisposable.clear disposes the held subscriptions but leaves the container usable
     * for later additions.
     */
    fun stop() {
        this.disposable.clear()
    }

    fun joinRoom(
        roomID: Int,
        guid: String
    ): Observable<Result<Boolean, FuelError>> {

        val request = JoinRoomRequest(roomID, guid)
        return client.post(request)
            .share()
    }

    fun getChatMessages(roomID: Int, guid: String): Observable<Room> {

        // Falls back to a new Room when there is no cached room or its id differs, for example
        // cached 5 and requested 7 gives Room(7); that new room is not stored back into
        // appChatRoom.
        val appChatRoom = this@CMTalkService.appChatRoom.takeIf { it?.roomID == roomID } ?: Room(roomID)

        // Disposing the returned observable clears the whole service disposable, which stops the
        // loops of any other rooms as well.
        return Observable.create<Room>() { emitter ->

            emitter.setCancellable(
                this@CMTalkService.disposable::clear
            )

            // Cached messages are emitted right away, so subscribers see them before the first
            // network result.
            if (!appChatRoom.messages.isEmpty()) {
                emitter.onNext(appChatRoom)
            }

            // Each accept re-emits the room into the flatMap below and triggers the next request;
            // this feedback is the polling loop.
            val relay = BehaviorRelay.createDefault(appChatRoom)
            // Set by the response handlers and read by the subscriber, then reset after each
            // emission so unchanged polls emit nothing.
            var isStatusCodeChanged = false
            relay
                .subscribe()
                .addTo(disposable)

            relay
                .flatMap {
                    // Status code 0 sends the initial request; any other code is sent to the
                    // server to fetch only what is newer.
                    if (it.statusCode == 0) {
                        // first do flow
                        val request = GetRoomBeginningMessagesRequest(roomID, guid)
                        client.post(request)
                            .share()
                            .map { result ->
                                when (result) {
                                    is Result.Success -> result.value.apply {
                                        // Joins in the background when the server reports the user
                                        // is not in the room, and ignores the join result.
                                        if (!this.isJoin) {
                                            this@CMTalkService.joinRoom(roomID, guid)
                                                .subscribe()
                                                .addTo(this@CMTalkService.disposable)
                                        }
                                        // The first successful load is always emitted, whatever
                                        // its status code.
                                        isStatusCodeChanged = true
                                    }
                                    is Result.Failure -> result.error.run {
                                        // A failed first load returns the local room marked as
                                        // stopped, so the subscriber completes instead of polling.
                                        appChatRoom.isStopPolling = true
                                        appChatRoom
                                    }
                                }
                            }
                    } else {
                        val roomIDs = listOf(roomID)
                        // relay.value cannot be null here because the relay was created with a
                        // default value.
                        val statusCodeList = listOf(relay.value!!.statusCode)
                        val request = GetNewMessagesRequest(roomIDs, statusCodeList, guid)
                        client.post(request)
                            .map { result ->

                                val room = relay.value!!

                                when (result) {
                                    is Result.Success -> result.value.apply {
                                        room.isStopPolling = this.isStopPolling

                                        this.rooms.find { it.id == roomID }?.let {

                                            // Emits only when the server's code differs, for
                                            // example 12 to 15 emits but 15 to 15 does not.
                                            isStatusCodeChanged = relay.value!!.statusCode != it.statusCode
                                            room.statusCode = it.statusCode
                                            room.onlineMemberCount = it.onlineMemberCount
                                            room.addUnReadMessages(it.unreadMessages)
                                        }
                                    }
                                    is Result.Failure -> result.error.run {
                                        // Only auth failures stop polling; other errors return the
                                        // unchanged room, so the next request follows at once.
                                        if (exception is CMAuthFailException) {
                                            room.isStopPolling = true
                                        }
                                    }
                                }

                                // The same room object is returned every time and is changed in
                                // place.
                                room
                            }
                    }
                }
                .subscribe {
                    if (isStatusCodeChanged) {
                        emitter.onNext(it)
                        isStatusCodeChanged = false
                    }

                    // Completion ends the loop; otherwise the room goes back into the relay and
                    // the next request starts with no delay in this code.
                    if (it.isStopPolling) {
                        emitter.onComplete()
                    } else {
                        relay.accept(it)
                    }
                }
                .addTo(disposable)
        }
            .share()
    }

    fun postMessage(roomID: Int, messageType: PostMessageType, guid: String): Observable<Result<Boolean, FuelError>> {
        val request = PostMessageRequest(roomID, messageType, guid)
        // A request with a multipart body goes through upload; all others go through post.
        return if (request.multipartBody() != null) {
            client.upload(request)
                .share()
        } else {
            client.post(request)
                .share()
        }
    }

    fun getHistoryMessage(roomID: Int, firstMessageID: Long, guid: String): Observable<Result<ArrayList<MessageInfo>, FuelError>> {
        val request = GetHistoryMessageRequest(roomID, firstMessageID, guid)
        return client.post(request)
            .doOnNext {
                // Successful history results are added to the cached room only when its id
                // matches, and are otherwise just passed on.
                it.success { messages ->
                    appChatRoom?.takeIf { it.roomID == roomID }?.also {
                        it.addHistoryMessages(messages)
                    }
                }
            }
            .share()
    }

    fun getAllStickers(): Observable<Result<ArrayList<Stickers>, FuelError>> {
        val request = GetAllStickersRequest()
        return client.post(request)
            .share()
    }

    fun deleteMessage(
        roomID: Int,
        messageIds: List<Long>
    ): Observable<Result<ResponseCodeData, FuelError>> {
        val request = DeleteChatMessageRequest(roomID, messageIds)
        // Unlike the other calls, this observable is returned without share.
        return client.post(request)
    }

    override fun clear() {
        this.stop()
        // Callers still holding the old instance keep it, but instance will build a new one.
        private_instance = null
    }

}
