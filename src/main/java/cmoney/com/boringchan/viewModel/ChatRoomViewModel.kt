/*
 * Chat room state for one room ID: construction starts the message and sticker streams, and their
 * results are pushed into the relays of Output for the UI to observe. The post methods send text,
 * image or sticker messages only when a user guid exists; without one they do nothing.
 * getOldMessage returns a stream that the caller must subscribe to, and it prepends older history
 * to the current list.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.Stickers
import android.liqi.com.library.cmoney.client.service.CMTalkService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.PostMessageType

import androidx.lifecycle.ViewModel

import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class ChatRoomViewModel(private val roomID: Int): ViewModel() {

    val output = Output()
    private val disposable = CompositeDisposable()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so output and
     * disposable are already set when these calls run.
     */
    init {
        getChatMessages()
        getStickers()
    }

    override fun onCleared() {
        // clear disposes every subscription but leaves the bag usable.
        disposable.clear()
        super.onCleared()
    }

    /**
     * 發送文字
     * @param message String
     */
    fun postMessage(message: String){
        // With no guid, nothing is posted and no error is reported.
        UserService.instance.guid?.let {
            CMTalkService.instance.postMessage(
                roomID,
                PostMessageType.Text(message),
                it)
                .subscribe({
                    it.success {
                        //ignore
                    }
                })
                .addTo(disposable)
        }
    }

    /**
     * 發送圖片
     * @param imagePath String
     */
    fun postImage(imagePath: String){
        UserService.instance.guid?.let {
            CMTalkService.instance
                .postMessage(
                    roomID,
                    PostMessageType.Image(imagePath),
                    it)
                .subscribe()
                .addTo(disposable)
        }
    }

    /**
     * 發送貼圖
     * @param url String
     */
    fun postStickers(url: String){
        UserService.instance.guid?.let {
            CMTalkService.instance.postMessage(roomID, PostMessageType.Sticker(url), it)
                .subscribe()
                .addTo(disposable)
        }
    }

    /**
     * 取得更舊的訊息
     * @param messageId Long
     * @return Observable<Unit>
     */
    fun getOldMessage(messageId: Long): Observable<Unit> {
        // Unlike the post methods, a missing guid does not skip this request; an empty string is
        // passed instead.
        return CMTalkService.instance.getHistoryMessage(roomID, messageId, UserService.instance.guid ?: "")
            .doOnNext {
                it.success {
                    if(it.isNotEmpty()){
                        // The relay was created with a default, so it always holds a value.
                        val r = output.messagesRelay.value!!
                        // The list is changed in place and then re-emitted. Example: current [m5,
                        // m6] plus older [m3, m4] gives [m3, m4, m5, m6].
                        r.addAll(0, it)
                        output.messagesRelay.accept(r)
                    }
                }
            }
            .map { }

    }

    /**
     * 取得聊天訊息
     */
    private fun getChatMessages(){
        UserService.instance.guid?.let {
            CMTalkService.instance.getChatMessages(roomID, it)
                .subscribe{ room ->
                    if(  output.onlineMemberCount.value == null || output.onlineMemberCount.value != room.onlineMemberCount ){
                        // Emits only when the count changes. The default is 0, so a first room
                        // count of 0 is not re-emitted.
                        output.onlineMemberCount.accept(room.onlineMemberCount)
                    }
                    // Each room emission replaces the whole message list.
                    output.messagesRelay.accept(room.messages)

                }
                .addTo(disposable)
        }
    }

    /**
     * 取得所有貼圖
     */
    private fun getStickers(){
        CMTalkService.instance.getAllStickers()
            .subscribe {
                // On failure, the relay keeps its empty default list.
                it.success {data ->
                    output.stickersRelay.accept(data)
                }
            }
            .addTo(disposable)

    }

    /**
     * BehaviorRelays replay their latest value to new subscribers and never terminate.
     */
    class Output{
        val onlineMemberCount = BehaviorRelay.createDefault(0)
        val messagesRelay = BehaviorRelay.createDefault(ArrayList<MessageInfo>())
        val stickersRelay = BehaviorRelay.createDefault(ArrayList<Stickers>())
        /**
         * Has no default value, so subscribers receive nothing until a value is emitted.
         */
        val unReadMessageId = BehaviorSubject.create<Long>()
    }
}
