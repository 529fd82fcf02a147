/*
 * Sticker folder parsed by Gson: its icon path, plus sticker URLs that default to empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Stickers(
  @SerializedName("FolderIcon")
  val folderIconPath: String,
  @SerializedName("StickerUrls")
  val stickerUrls: ArrayList<String> = arrayListOf()
)
