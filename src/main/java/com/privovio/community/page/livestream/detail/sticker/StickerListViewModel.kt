/*
 * Loads the sticker folders once, when the view model is created, and publishes both the full
 * (name, stickers) pairs and the names alone. A failed load leaves both unset. History lives only
 * in memory and starts empty.
 */
package com.privovio.community.page.livestream.detail.sticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.sticker.StickerUseCase
import com.privovio.community.variable.livestream.ShowSticker
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The sticker picker: the folders, their stickers, and those sent lately (latest first).
 */
class StickerListViewModel : ViewModel(), KoinComponent {
    private val useCase: StickerUseCase = get()

    private val _sticker = MutableLiveData<List<Pair<String, List<ShowSticker>>>>()
    val sticker: LiveData<List<Pair<String, List<ShowSticker>>>> = _sticker

    private val _stickerFolders = MutableLiveData<List<String>>()
    val stickerFolders: LiveData<List<String>> = _stickerFolders

    private val _historySticker = MutableLiveData<List<ShowSticker>>(emptyList())
    val historySticker: LiveData<List<ShowSticker>> = _historySticker

    init {
        viewModelScope.launch {
            useCase.getStickers().onSuccess { folders ->
                _sticker.value = folders
                _stickerFolders.value = folders.map { it.first }
            }
        }
    }

    fun putToHistory(sticker: ShowSticker) {
        val history = _historySticker.value.orEmpty()
        // A sticker already in history moves to the front instead of being listed twice, and only
        // the newest 16 are kept. For example, history [b, a] with a added becomes [a, b].
        _historySticker.value = (listOf(sticker) + (history - sticker)).take(HISTORY_SIZE)
    }

    companion object {
        private const val HISTORY_SIZE = 16
    }
}
