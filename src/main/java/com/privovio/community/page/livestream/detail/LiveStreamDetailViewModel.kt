/*
 * Holds the id of the joined room and routes each send through it. initRoom stores the id and
 * loads the room's messages. sendText and sendSticker both go through send, which does nothing
 * until a room has been joined. A failure from any call goes to the one-shot error event, and a
 * successful send changes nothing here.
 */
package com.privovio.community.page.livestream.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.livestream.detail.chat.ChatRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.livestream.ShowMessage
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * A live stream's chat room: its messages, and what the member sends.
 */
class LiveStreamDetailViewModel : ViewModel(), KoinComponent {
    private val repository: ChatRepository = get()
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)
    private var roomId: Int? = null

    private val _messages = MutableLiveData<List<ShowMessage>>()
    val messages: LiveData<List<ShowMessage>> = _messages

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    private val apiParam get() = User.Builder().build(sharedPreferences).toMemberApiParam()

    /** Joins room [id] and shows its messages. */
    fun initRoom(id: Int) {
        // The id is stored before loading finishes, so sends made right away already go to the new
        // room, even if loading fails.
        roomId = id
        viewModelScope.launch {
            repository.initRoom(apiParam, id).onSuccess { _messages.value = it }.onFailure { _error.value = it }
        }
    }

    private fun send(action: suspend (Int) -> Result<Unit>) {
        // With no room joined, the send is dropped without an error.
        val id = roomId ?: return
        viewModelScope.launch { action(id).onFailure { _error.value = it } }
    }

    fun sendText(text: String) = send { repository.sendText(apiParam, it, text) }

    fun sendSticker(stickerUrl: String) = send { repository.sendSticker(apiParam, it, stickerUrl) }
}
