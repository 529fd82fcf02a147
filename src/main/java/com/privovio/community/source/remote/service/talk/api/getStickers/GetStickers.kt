/*
 * Gson model of the sticker list in named folders; every level, down to each url, may be null, so
 * readers filter.
 */
package com.privovio.community.source.remote.service.talk.api.getStickers

import com.google.gson.annotations.SerializedName

/** The sticker folders, each with its stickers' urls. */
data class GetStickers(
    @SerializedName("Folders")
    val folders: List<Folder?>?
) {
    data class Folder(
        @SerializedName("Name")
        val name: String?,
        @SerializedName("StickerUrls")
        val stickerUrls: List<String?>?
    )
}
