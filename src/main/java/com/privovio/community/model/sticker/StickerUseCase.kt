/*
 * Maps the talk data source's sticker response to (folder name, stickers) pairs. It drops null
 * folders and null URLs and gives a nameless folder an empty name. A failed fetch stays a failure.
 */
package com.privovio.community.model.sticker

import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.variable.livestream.ShowSticker

/**
 * The sticker folders of the chat, as (folder name, stickers).
 */
internal class StickerUseCase(private val talkDataSource: TalkDataSource) {
    suspend fun getStickers(): Result<List<Pair<String, List<ShowSticker>>>> =
        talkDataSource.getStickers().map { stickers ->
            stickers.folders.orEmpty().filterNotNull().map { folder ->
                folder.name.orEmpty() to folder.stickerUrls.orEmpty().filterNotNull().map { ShowSticker(it) }
            }
        }
}
